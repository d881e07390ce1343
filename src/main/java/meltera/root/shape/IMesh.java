/*
 * Draws one textured or solid-coloured quad with OpenGL ES 1.x, placed in screen pixels and
 * converted to GL coordinates by the static toGL helpers and the scale factors in IVal. Subclasses
 * supply the quad through setVertices and setIndices. draw then rotates the quad about its centre
 * plus the yx/yy offset, shifts it by x, y and any viewport, and tints it by opacity or rgba. Zoom
 * and mirror changes are detected against cached copies, and draw rebuilds the vertex and
 * texture-coordinate buffers lazily. A bitmap passed to loadBitmap is uploaded on the next draw,
 * and its texture id is kept in IVal.TMap so meshes sharing a bitmap share one texture.
 */
package meltera.root.shape;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import meltera.rt.IVal;
import meltera.rt.IViewport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class IMesh <p>
 * 用于显示2D图像的基本类.并可进行一些纹理上的处理,如:平移,绕中心的旋转.
 * 透明处理,缩放,以及图像对称.
 * */
public class IMesh{
	private FloatBuffer verticesBuffer = null;
    private ShortBuffer indicesBuffer = null;
    /**
     * Count passed to glDrawElements; it stays -1 until setIndices runs.
     */
    private int numOfIndices = -1;
    protected float rgba[] = { 1.0f, 1.0f, 1.0f, 1.0f };  
    private FloatBuffer  colorBuffer=null;
    private FloatBuffer	 mTextureBuffer = null;	
    protected Bitmap mBitmap;
    public IViewport viewport;
    /** X轴上的位置坐标数值 */
    public int x = 0;
    /** Y轴上的位置坐标数值 */
    public int y = 0;
    /** Z轴上的位置坐标数值 */
    public int z = 0;//Z轴上的位置坐标数值 
    /** 旋转中心在X轴上的偏移值 */
    public int yx = 0;
    /** 旋转中心在Y轴上的偏移值 */
    public int yy = 0;
    public float angle = 0;
    public float zoomX = 1.0f;
    public float zoomY = 1.0f;
    /**
     * Zoom values the current vertex buffer was built for; they start equal to zoomX/zoomY, so
     * updateBuffer keeps the subclass-supplied vertices until zoom first changes.
     */
    private float tempZoomX = 1.0f;
    private float tempZoomY = 1.0f;
    public float opacity = 1.0f;
    public boolean mirror = false;
    private boolean tempMirror = false;
    /**
     * Set by loadBitmap and cleared by draw once the upload is done, so the next visible draw
     * uploads the bitmap once.
     */
    private boolean mShouldLoadTexture = false;
    public boolean visible = true;//是否可见
    
	/** Class IMesh <p> 构造函数 */
	public IMesh(){}

	/** Class IMesh <p> 
	 * 绘制函数,把当前图像绘制到画面上。
	 * @param gl OpenGL对象 */
	public void draw(GL10 gl){
		// Hidden or fully transparent meshes skip all GL work, including a pending texture upload.
		if (visible && opacity != 0) {
			gl.glPushMatrix();
			// prepare the ModelView Matrix
			int tmpx = x;
			int tmpy = y;
			// 加入视口
			if (viewport != null) {
				// The viewport offset moves both the drawn position and the rotation centre.
				tmpx += viewport.x + viewport.ox;
				tmpy += viewport.y + viewport.oy;
			}
			// 旋转中心的偏移
			int rx = tmpx + yx;
			int ry = tmpy + yy;
			// A plane built from a colour has no bitmap; it turns about its top-left corner.
			int bw = mBitmap == null ? 0 : mBitmap.getWidth(), bh = mBitmap == null ? 0 : mBitmap.getHeight();
			// 以中心为轴进行旋转效果:-1~1
			float ratioX = (IVal.SLong*1.0f + IVal.SceneDY*1.0f/4) / 2;
			float ratioY = IVal.YRATIO;
			ratioX = 1/ratioX * IVal.SWidth/2 - 1;
			float centerX = rx + bw/2 - IVal.GWidth/2;
			centerX =  ratioX + centerX * IVal.XRATIO;
			float centerY = -((ry + bh/2 - IVal.GHeight/2) * ratioY);
			// GL applies these transforms to the vertices in reverse order: the quad is first
			// moved to its position by the translate just before glDrawElements, then rotated by
			// angle degrees about (centerX, centerY).
			gl.glTranslatef(centerX, centerY, 0);
			gl.glRotatef(angle, 0, 0, 1);
			gl.glTranslatef(-centerX, -centerY, 0);
			// 缩放改变时重建顶点
			updateBuffer();
			// enable the vertex array
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			// declare the vertices
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
	 		// set the color
			if(mBitmap==null){
				gl.glColor4f(rgba[0], rgba[1], rgba[2], rgba[3]);
			}else{
				// With a bitmap, all four channels get opacity, so under the default modulate
				// texture mode colour and alpha scale together; for example, 0.5 halves each.
				gl.glColor4f(opacity, opacity, opacity, opacity);
			}
			if(colorBuffer!=null){
				// enable the color array
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT,  0, colorBuffer);	  				
			}
			//处理当前纹理图形的旋转\放大缩小,并进行纹理渲染
			if (mShouldLoadTexture) {
				// 加载纹理1:将bitmap对象加载进这个对象中
				LoadGlTexture(gl);		
				// 加载纹理2进行处理
				updateTextureCoordinates();	
				mShouldLoadTexture = false;
			}
			// Texturing is on only when IVal.TMap holds an id for this bitmap that is neither null
			// nor -1 and coordinates exist; otherwise the quad is filled with the current colour.
			if(IVal.TMap.get(mBitmap)!=null && IVal.TMap.get(mBitmap) != -1 && mTextureBuffer != null){
				gl.glEnable(GL10.GL_TEXTURE_2D);
				//继续纹理渲染
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				// Runs every frame so a change to mirror takes effect, but it rebuilds only when
				// mirror differs from the cached value.
				updateTextureCoordinates();
			
				//告诉OpenGL如何读取纹理坐标，做这些应该
				//在绑定它且启用GL_TEXTURE_COORD_ARRAY之后
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
			
				gl.glBindTexture(GL10.GL_TEXTURE_2D, IVal.TMap.get(mBitmap));
			}
			
			gl.glShadeModel(GL10.GL_SMOOTH);
			
			
			//绘制图片到屏幕上
			gl.glTranslatef(toGLWidth(tmpx), -toGLHeight(tmpy), 0);
			gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
			
			// disable the client state before leaving
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if(IVal.TMap.get(mBitmap)!=null && IVal.TMap.get(mBitmap) != -1 && mTextureBuffer != null){
				// disable the texture coordinate array
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				//结束纹理渲染
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			
			//重置一些设置
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_ALPHA_TEST);
			gl.glPopMatrix();
		}
	}

	public static float toGLX(float x){
 		// Maps a pixel x into GL space, where the left edge is -1; toGLY likewise maps downward
 		// pixel y to upward GL y starting from 1.
 		return -1 + toGLWidth(x); 
 	}
	public static float toGLY(float y){	
 		return 1 - toGLHeight(y);
 	}
	public static float toGLWidth(float width){
 		return IVal.SceneDX/4 * IVal.XRATIO + IVal.XRATIO * width;
 	}
	public static float toGLHeight(float height){
 		return IVal.SceneDY/4 * IVal.YRATIO + IVal.YRATIO * height;
 	}
	public static float toScreenX(float x){
		return toScreenWidth(x - (-1 * IVal.XRATIO)); 
 	}
	public static float toScreenY(float y){	
		return toScreenHeight(1 - y);
 	}
	public static float toScreenWidth(float width){
		return (IVal.GWidth * width)/(2 * IVal.XRATIO) ;
 	}
	public static float toScreenHeight(float height){
		return (IVal.GHeight * height)/2;
 	}
	
	//缩放改变时重建顶点与索引
	private void updateBuffer() {
		// Rebuilds only when zoom has changed since the last build, so calls on other frames do
		// nothing; this path reads its size from mBitmap.
		if(tempZoomX != zoomX || tempZoomY != zoomY){
			tempZoomX = zoomX;
			tempZoomY = zoomY;
			// Vertex order is bottom-left, bottom-right, top-left, top-right in GL space, because
			// toGLY of the height lies below toGLY(0). For example, a 64-pixel-wide bitmap at
			// zoomX 2 gets its right edge at toGLX(128*IVal.ZoomBitmap).
			float vertices[] = {
					toGLX(0.0f), toGLY((mBitmap.getHeight()*IVal.ZoomBitmap)*zoomY),  0.0f,
					toGLX((mBitmap.getWidth()*IVal.ZoomBitmap)*zoomX), toGLY((mBitmap.getHeight()*IVal.ZoomBitmap)*zoomY),  0.0f,
					toGLX(0.0f), toGLY(0.0f), 0.0f,
					toGLX((mBitmap.getWidth()*IVal.ZoomBitmap)*zoomX), toGLY(0.0f), 0.0f
			};
			// Two triangles, (0,1,2) and (1,3,2), cover the quad with the same winding.
			short indices[] = {
					0, 1, 2,
					1, 3, 2
			};
			setIndices(indices);
			setVertices(vertices);
		}
	}
    protected void setVertices(float[] vertices) {
        //a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        // GL reads pointer data from direct buffers in native byte order; position(0) afterwards
        // makes it start at the first element.
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        
        //allocates the memory from the byte buffer
        verticesBuffer = vertexByteBuffer.asFloatBuffer();
        
        //fill the vertexBuffer with the vertices
        verticesBuffer.put(vertices);
        
        //set the cursor position to the beginning of the buffer
        verticesBuffer.position(0);
    }
    
    protected void setIndices(short[] Indices) {
    	//short is 2 bytes, therefore we multiply the number of 
        //indices with 2.
        ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(Indices.length * 2);
        indexByteBuffer .order(ByteOrder.nativeOrder());
        indicesBuffer = indexByteBuffer .asShortBuffer();
        indicesBuffer.put(Indices);
        indicesBuffer.position(0);
        // Keeps the draw count in step with the index buffer just built.
        numOfIndices = Indices.length;
    }
    
    protected void setColor(float r, float g, float b, float a){
    	// Writes into the current rgba array in place; these values are used only while no bitmap
    	// is set.
    	rgba[0] = r; rgba[1] = g; rgba[2] = b; rgba[3] = a; 
    }
    
    protected void setColors(float[] colors){
        //a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(colors.length * 4);
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        
        //allocates the memory from the byte buffer
        colorBuffer = vertexByteBuffer.asFloatBuffer();
        
        //fill the colorBuffer with the colors
        colorBuffer.put(colors);
        
        //set the cursor position to the beginning of the buffer
        colorBuffer.position(0);
    }
    
	private void updateTextureCoordinates() {
		// Rebuilds when mirror flips or no coordinates exist yet; tempMirror records the state
		// last built.
		if(tempMirror != mirror || mTextureBuffer == null){
			tempMirror = mirror;
			// One (s,t) pair per vertex, in vertex order; t=1 on the bottom vertices and t=0 on
			// the top ones keep the bitmap's first row at the top.
			float textureCoordinates[] = {
					0.0f, 1.0f,
					1.0f, 1.0f,
					0.0f, 0.0f, 
					1.0f, 0.0f
			};
			if(mirror){
				// Swapping s=0 and s=1 flips the image left to right.
				float textureCoords[] = {
					1.0f, 1.0f,
					0.0f, 1.0f,
					1.0f, 0.0f,
					0.0f, 0.0f 
				};
				textureCoordinates = textureCoords;
			}
			setTextureCoordinates(textureCoordinates);
		}
	}
	
	protected void setTextureCoordinates(float[] textureCoords) {
        //float has 4 bytes, coordinates * 4 bytes
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        
        mTextureBuffer = byteBuffer.asFloatBuffer();
        
        mTextureBuffer.put(textureCoords);
        mTextureBuffer.position(0);
    }
	
	public void loadBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
		// The GL upload is deferred to the next draw, where a GL10 is available.
		this.mShouldLoadTexture = true;
	}
	
	//为这个对象做纹理加载
	private void LoadGlTexture(GL10 gl){ 
		//检测是否已经为这个bitmap生成了纹理
		if(IVal.TMap.get(mBitmap)==null){
			int[] textures = new int[1];
			gl.glGenTextures(1, textures, 0);
			IVal.TMap.put(mBitmap, textures[0]);
		}
	
		//绑定纹理
		gl.glBindTexture(GL10.GL_TEXTURE_2D, IVal.TMap.get(mBitmap));
	
		//设置纹理过滤
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	
		//设置纹理边缘截取
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		// Clamping keeps edge texels from blending with the opposite border under linear
		// filtering.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	
		// Uploads the bitmap's pixels to the bound texture each time this runs, even when the id
		// came from the cache.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
	}
 

	public float getRZoomY(float radians) {
		float nowwidth = 0;
		if(IVal.GHeight>IVal.GWidth){
			// Projects the screen's sides at the given angle in radians as sqrt((L cos r)^2 + (S
			// sin r)^2), with L the longer side and S the shorter, then divides by the bitmap
			// height. For example, at 0 radians with GWidth 800 and GHeight 480 it returns
			// 800/bitmapHeight.
			nowwidth = (float) Math.sqrt(Math.pow(IVal.GHeight*Math.cos(radians), 2) + Math.pow(IVal.GWidth*Math.sin(radians), 2));
	 		return nowwidth/mBitmap.getHeight();
		}else{
			nowwidth = (float) Math.sqrt(Math.pow(IVal.GWidth*Math.cos(radians), 2) + Math.pow(IVal.GHeight*Math.sin(radians), 2));
	 		return nowwidth/mBitmap.getHeight();
		}
	}

	public float getSceneZoom(float f) {
		// Equals 1/f for nonzero f: f=2 gives 1/4*2 = 0.5. For f=0 the result is NaN, because
		// infinity times zero is NaN.
		return 1.0f/(f*f) * f;
	}

}
