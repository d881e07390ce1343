/*
 * Handles all sound through static MediaPlayer objects: one reused player each for background
 * music, background sound and voice, plus a list of one-shot effect players. Every file is opened
 * from the app's assets. Volumes are given as percentages and divided by 100 before they reach the
 * players. Fades are counted in frames: BgmFade and BgsFade set a countdown, and update(), called
 * once per frame, lowers the volume step by step and stops the player at zero.
 */
package meltera.rt;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***********************************************************
 * 声音播放相关方法
 */
public class IAudio
{
	/**
	 * Effect players that are still sounding; each one is added after it starts and removed when
	 * it completes or is stopped.
	 */
	static List<MediaPlayer> SE=new ArrayList<MediaPlayer>();
	/**
	 * These three players are reused for every file, so each load calls reset() before
	 * setDataSource.
	 */
	static MediaPlayer BGM= new MediaPlayer(),BGS=new MediaPlayer(),Voice=new MediaPlayer();
	static boolean BGMFade,BGSFade;
	static int BGMFadeTime,BGSFadeTime,BGMFadeTimeMax,BGSFadeTimeMax;
	/**
	 * While true, PlayerSE loads and plays nothing.
	 */
	public static boolean HoldSE=false;
	/**
	 * Volume percentages; BgmV and BgsV are the starting level that fades scale down from.
	 */
	public static int SeV=100,BgmV=100,BgsV=100,VoiceV=100;
	/**
	 * The file last started on each channel, used to skip restarting a track that is already
	 * playing.
	 */
	static String PlayBGM="",PlayBGS="",endIndex="0";
	/***********************************************************
	 * 停止一切音乐播放
	 */
	public static void AudioStop()
	{
		// One try covers the whole loop, so the first exception ends it and any later effects are
		// left in the list.
		try{
			// Counting down keeps remove(i) from shifting entries that have not been visited yet.
			for( int i=SE.size()-1; i>=0; i-- ){
				SE.get(i).stop();
				SE.get(i).reset();
				SE.get(i).release();
				SE.remove(i);
			}
		} catch (Exception e){}
		// Each player has its own try, so a failure on one does not stop the others from pausing.
		try{
			BGM.pause();
		} catch (Exception e){}
		try{
			Voice.pause();
		} catch (Exception e){}
		try{
			BGS.pause();
		} catch (Exception e){}
	}
	
	/**
	 * Resumes only BGM and BGS; the voice stays paused.
	 */
	public static void AudioStart()
	{
		try{
			BGM.start();
		} catch (Exception e){}
		try{
			BGS.start();
		} catch (Exception e){}
	}
	/***********************************************************
	 *播放声音 音量0~1
	 */
	public static void PlayerSE(String fileName,int Volume )
	{
		if(!HoldSE)
		try{
			AssetFileDescriptor afd=IVal.context.getAssets().openFd(fileName);
			final MediaPlayer s=new MediaPlayer();
			s.setDataSource ( afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			afd.close();
			// Volume goes to setVolume without the division by 100 used by the other channels.
			s.setVolume(Volume,Volume);
			s.prepare();
			s.start();
			// On completion the player is released and dropped from SE, so finished effects do not
			// pile up; AudioStop and StopSE release the rest.
			s.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mPlayer)
					{
						mPlayer.reset();
						mPlayer.release();
						SE.remove(mPlayer);
					}
			});
			SE.add(s) ;
		} catch (Exception e){}
	}
	
	public static void StopSE()
	{
		for( int i=SE.size()-1; i>=0; i-- ){
			SE.get(i).stop();
			SE.get(i).reset();
			SE.get(i).release();
			SE.remove(i);
		}
	}
	/***********************************************************
	 * 播放人物语音
	 */
	public static void PlayerVoice( String fileName,int Volume )
	{
		try{
			AssetFileDescriptor afd=IVal.context.getAssets().openFd(fileName);
			Voice.reset();
			Voice.setDataSource (afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			afd.close();
			Voice.prepare();
			SetVoiceVolumeGame( Volume );
			Voice.start();
		} catch (IOException e){}
	}
	/***********************************************************
	 * 停止人物语音
	 */
	public static void StopVoice()
	{
		Voice.stop();
		Voice.reset();
	}
	/***********************************************************
	 * 改变人物语音音量
	 */
	public static void SetVoiceVolumeGame( int v )
	{
		float a=(float)v / (float)100;
		Voice.setVolume(a,a);
	}
	/***********************************************************
	 * 开始播放背景声效
	 */
	public static void StartBGS(String fileName,int Volume)
	{
		try{
			// The same file that is still playing is left alone; a new file, or a stopped track,
			// is loaded again from the start.
			if(PlayBGS==null||!PlayBGS.equals(fileName)||!BGS.isPlaying())
			{
				PlayBGS=fileName;
				// A fade of the old track ends here, or it would fade the new one.
				BGSFade=false;
				AssetFileDescriptor afd=IVal.context.getAssets().openFd(fileName);
				BGS.reset();
				BGS.setDataSource ( afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				afd.close();
				BGS.prepare();
				SetBGSVolumeGame( Volume );
				BGS.start();
				// Looping is set after start, so the track repeats until it is stopped or faded
				// out.
				BGS.setLooping( true );
			}
		} catch ( IOException e ){}
	}
	/***********************************************************
	 * 停止背景声效
	 */
	public static void StopBGS()
	{
		BGS.stop();
		BGS.reset();
		BGSFade=false;
	}
	/***********************************************************
	 *背景声效渐隐  时间为秒为单位
	 */
	public static void BgsFade(int time)
	{
		// The fade length is in frames. At 60 FPS, a time of 2 gives 120 frames.
		BGSFadeTime=BGSFadeTimeMax=IVal.FPS*time;
		BGSFade=true;
	}

	private static void FadeBGS()
	{
		if(BGSFade)
		{
			BGSFadeTime--;
			// fd falls from (max-1)/max toward 0, and the volume is scaled from BgsV rather than
			// from the volume passed to StartBGS. With a time of 0, the countdown reaches -1 at
			// once, so the player stops on the next update.
			float fd=(float)BGSFadeTime/(float)BGSFadeTimeMax;
			float fv=GetBGSVolume()* fd;
			if( BGSFadeTime <= 0 ){
				BGSFadeTime = 0;
				BGSFade = false;
				// The player is stopped but not reset, and PlayBGS is kept. A later StartBGS with
				// the same file sees it is not playing and loads it again.
				BGS.stop();
			}
			else
				BGS.setVolume(fv,fv);
		}
	}
	/***********************************************************
	 * 改变背景声效音量
	 */
	public static void SetBGSVolumeGame( int v )
	{
		float a=(float)v / (float)100;
		BGS.setVolume(a,a);
	}
	/***********************************************************
	 * 获取背景声音的音量
	 */
	private static float GetBGSVolume()
	{
		return (float)BgsV / (float)100;
	}
	/***********************************************************
	 * 开始播放背景音乐
	 */
	public static void StartBGM(String fileName, int Volume)
	{
		try{
			if(PlayBGM==null||!PlayBGM.equals(fileName)||!BGM.isPlaying())
			{
				// StopBGM also clears any running music fade, so the new track starts at its full
				// set volume.
				StopBGM();
				PlayBGM=fileName;
				AssetFileDescriptor afd=IVal.context.getAssets().openFd(fileName);
				BGM.reset();
				BGM.setDataSource ( afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				afd.close();
				BGM.prepare();
				SetBgmVolumeGame( Volume );
				BGM.start();
				BGM.setLooping( true );
			}
		} catch ( IOException e ){}
	}
	/***********************************************************
	 * 停止播放背景音乐
	 */
	public static void StopBGM()
	{
		BGM.stop();
		BGM.reset();
		BGMFade=false;
	}
	/***********************************************************
	 *背景音乐渐隐  时间为秒为单位
	 */
	public static void BgmFade(int time)
	{
		BGMFadeTime=BGMFadeTimeMax=IVal.FPS*time;
		BGMFade=true;
	}

	private static void FadeBGM()
	{
		if(BGMFade)
		{
			BGMFadeTime--;
			float fd=(float)BGMFadeTime/(float)BGMFadeTimeMax;
			float fv=GetBGMVolume()* fd;
			if( BGMFadeTime <= 0 ){
				BGMFadeTime = 0;
				BGMFade = false;
				BGM.stop();
			}else
				BGM.setVolume(fv,fv);
		}
	}
	/***********************************************************
	 * 改变背景音乐音量
	 */
	public static void SetBgmVolumeGame( int v )
	{
		float a=(float)v * 1.0f / (float)100;
		BGM.setVolume(a,a);
	}
	/***********************************************************
	 * 获取背景音乐音量
	 */
	private static float GetBGMVolume()
	{
		return (float)BgmV / (float)100;
	}
	/***********************************************************
	 * 声音刷新 (处理渐隐)
	 */
	public static void update()
	{
		// Fades only progress while this is called every frame; if the calls stop, the fade stops
		// where it is.
		FadeBGM();
		FadeBGS();
	}
}
