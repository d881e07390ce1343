/*
 * Builds story event objects from event records. MakeEvent binds the record and interpreter into
 * one shared IEventMaker through SetEM, then switches on Code to make the matching inner-class
 * event of that maker. Code 107 carries a text command, which GenerateCommentArgs parses into a
 * new record that is dispatched again. A null record, an unlisted code or an unparsable command
 * yields null.
 */
package game.story;

import game.data.DStory;

/**
* <summary>
* EventMaker
* </summary>
*/
public  class IEventList
{

   /**
    * Every event this list builds is an inner instance of this one maker.
    */
   private IEventMaker eventMaker;

   public IEventList()
   {
       this.eventMaker = new IEventMaker();
   }

   /**
    * <summary>
    * MakeEvent
    * </summary>
    */
   public IEventBase MakeEvent(DStory.DEvent ev, IMain logic)
   {
       IEventBase result = null;

       if (ev != null)
       {
           // Rebinds the shared maker to this record before the event is built from it.
           this.eventMaker.SetEM(ev, logic);

           IEventMaker em = eventMaker;
           // Case order has no effect; 504 sits after 508 without changing dispatch.
           switch (ev.Code)
           {
               case 100://普通文字
                   result = em.new IText();
                   break;

               case 101://增量文字
                   result = em.new ITextDif();
                   break;

               case 102://文字结束
                   result = em.new ITextEnd();
                   break;

               case 103://自动播放文章系统
                   result = em.new IAutoPlay();
                   break;

               case 104://快捷播放（跳过）
                   result = em.new IQuickPlay();
                   break;

               case 107://处理识别码
                   // Recursive: the parsed record is rebound and dispatched, and a null parse
                   // result returns null via the ev check.
                   result = MakeEvent(this.GenerateCommentArgs(ev), logic);
                   break;

               case 108://文字选择
                   result = em.new ITextChoice();
                   break;

               case 109://销毁文字图片
                   result = em.new IDieposeText();
                   break;

               case 201://条件判断 结尾
                   result = em.new IIfEnd();
                   break;

               case 202://条件循环
                   result = em.new ILoop();
                   break;

               case 203:
                   result = em.new ILoopAboveStart();
                   break;

               case 206://跳转剧情
                   result = em.new IJumStory();
                   break;

              case 209://循环中跳出
                   result = em.new ILoopBreaK();
                   break;

               case 210://等待
                   result = em.new IWait();
                   break;

               case 211://选项判断
                   result = em.new IIfChoice();
                   break;
               case 212://选项判断图片版
                   result = em.new IButtonDifChoose();
                   break;

               case 251://调用子剧情
                   result = em.new ICallSubStory();
                   break;

               case 301://天气效果
                   result = em.new IWeather();
                   break;

               case 302://震动
                   result = em.new IShake();
                   break;

               case 303://闪屏效果
                   result = em.new IFlash();
                   break;

               case 400://显示图片
                   result = em.new IShowPic();
                   break;

               case 401://销毁图片
                   result = em.new IDisposePic();
                   break;

               case 402://移动图片
                   result = em.new IMovePic();
                   break;

               case 501://播放BGM
                   result = em.new IStartBGM();
                   break;

               case 502://播放SE
                   result = em.new IStartSE();
                   break;

               case 503://播放Voice
                   result = em.new IStartVoice();
                   break;

               case 505://淡入淡出BGM
                   result = em.new IFadeBGM();
                   break;
               
               case 506://停止SE
            	   result = em.new IStopSE();
            	   break;
               
               case 507://停止Voice
            	   result = em.new IStopVoice();
            	   break;
            	   
               case 508://停止BGS
            	   result = em.new IFadeBGS();
            	   break;
            	   
               case 504://播放BGS
            	   result = em.new IStartBGS();
            	   break;
               
               case 601://爱心心动
            	   result = em.new IHeart();
           }
       }
       // Codes not listed, such as 105 or 204, return null.
       return result;
   }

   /**
    * <summary>
    * 读取用户定制指令
    * GenerateCommentArgs
    * </summary>
    */
   public DStory.DEvent GenerateCommentArgs (DStory.DEvent ev)
   {
       DStory.DEvent result = null;
       // Only the first argument is read as the command text.
       String comment = ev.Argv[0];
       int num = comment.indexOf("cedong:");
       // The prefix must start the text; -1 (absent) or a later position returns null.
       if(num != 0)return result;
       try{
    	   // 7 is the prefix length. Example: prefix + "302|5,10" leaves "302|5,10", so num = 302
    	   // and arg = ["5", "10"].
    	   comment = comment.substring(7);
    	   // A missing "|" or non-numeric code throws here and is caught, returning null.
    	   num = Integer.valueOf(comment.substring(0,comment.indexOf("|")));
    	   String[] arg = comment.substring(comment.indexOf("|")+1).split(",");
    	   DStory ds = new DStory();
    	   // Keeps the original Indent so the new event nests like the command it replaces.
    	   result = ds.new DEvent(num, ev.Indent,  arg.length, arg);
       }catch(Exception e){
    	   return result;
       }
	   return result;
   }
}
