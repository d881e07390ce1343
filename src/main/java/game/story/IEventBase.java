package game.story;

/**
* <summary>
* EventType.
* 事件类型
* </summary>
*/
public  abstract class IEventBase
{
   /**
    * <summary>
    * 初始化事件
    * </summary>
    * <returns>是否继续处理</returns>
    */
   public abstract boolean Init();

   /**
    * <summary>
    * 更新事件
    * </summary>
    */
   public void Update(){}

   
   /**
    * By default an event counts as finished at once; events that last over several updates
    * override this.
    */
   public boolean Finish(){return true;}


   public boolean IsFinish()
   {
       return Finish();
   }
}
