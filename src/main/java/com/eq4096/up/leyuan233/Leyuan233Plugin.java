/*
 * Loads ad placement settings from the host service's "leyuan233_params" JSON and groups them by
 * "code". For each exec request it picks one placement at random, weighted by "count", then either
 * answers a has_ad query or shows a video, interstitial or banner ad through MetaAdApi. The
 * constructor parses the settings and, when an activity exists, calls init_ad, which fills the ad
 * map on the main looper 50 ms later and sets init_flag. onResume and onPause retry that load
 * while nothing has been loaded. Replies go through service_callback as the request JSON plus
 * "ret" (0 or -2), "event" and sometimes "error". Until the delayed load has run, exec finds no
 * list for the code and sends no reply.
 */
package com.eq4096.up.leyuan233;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.eq4096.up.core.IPlugin;
import com.eq4096.up.core.UP;
import com.eq4096.up.core.service;
import com.eq4096.up.core.service_callback;
import com.eq4096.up.debug.debug;
import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Leyuan233Plugin implements IPlugin {
	 /**
	  * Becomes 1 only after every ad_config entry has been parsed. It stays 0 if parsing throws,
	  * which together with an empty ad map lets onResume and onPause retry.
	  */
	 public int init_flag=0;
    /**
     * Rebuilt on every getInfo call; if building throws, the previous value (null at first) is
     * returned.
     */
    String info;
    JSONObject config;
    /**
     * Maps each "code" from ad_config to its placements. A code that appears twice keeps only the
     * list put last.
     */
    HashMap<String,List<ADInfo>> ad=new HashMap<String,List<ADInfo>>();
public Leyuan233Plugin()
{
	try
	{
		// optString gives "" when the key is absent, so no settings means no parsing and no
		// loading. Bad JSON throws into the empty catch below, leaving config null.
		String params=service.config.optString("leyuan233_params","");
		if(!"".equals(params))
		{
		    config=new JSONObject(params);
		    // With no activity yet, loading waits for onResume or onPause to call init_ad.
		    if(UP.act!=null)
		    {
                init_ad();
            }
        }
	}
	catch(Exception ee)
	{
	}
}
 public void init_ad() throws Exception
    {
		// Skips loading once the map holds anything. Calls made before the posted task runs each
		// post their own task.
		if(ad.size()==0)
		{
		   Handler mainhandler=  new Handler(Looper.getMainLooper());
		   // The map is filled on the main thread after 50 ms, so init_ad returns before any
		   // placement exists.
		   mainhandler.postDelayed(new Runnable(){
             public void run()
             {
                 try
                 {
                     debug.out("aaaaaaaad_config="+config.toString());
                    // getJSONArray throws when "ad_config" is missing or not an array. The catch
                    // below then only prints it, and init_flag stays 0.
                    JSONArray ad_config= config.getJSONArray("ad_config");
                    debug.out("aaaaaaaad_config="+ad_config.toString());
                    if(ad_config!=null)
                    {
					     int l=ad_config.length();
                         for(int i=0;i<l;i++)
                         {
                            JSONObject code_config=ad_config.getJSONObject(i);
                            // This "code" is the key that exec later looks up from the request's
                            // "code".
                            String k=code_config.getString("code");
                            JSONArray adpos=code_config.getJSONArray("ad");
                            debug.out("code_config="+code_config.toString());
                            int ll=adpos.length();
                            List<ADInfo> list=new ArrayList<ADInfo>();
                            for(int j=0;j<ll;j++)
                            {
                                ADInfo pos=new ADInfo();
                                // Every placement of one code shares the same code_config object
                                // and keeps its own entry of the "ad" array, which is read later
                                // for "pos" and "count".
                                pos.config=code_config;
                                pos.adconfig=adpos.getJSONObject(j);
                                list.add(pos); 
                            }
                            ad.put(k,list);
                        }		
                        // If a later entry throws, codes put before it stay in the map but the
                        // flag stays 0. The non-empty map then stops the retries.
                        init_flag=1;				
                    }
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
					
				}		
		       
             }				
	      },50);	
		}
	}

	/**
	 * Describes the plugin to the host: its name, the methods it answers and the ad types it
	 * shows.
	 */
	public String getInfo() 
	{
		try
        {
			JSONObject about=new JSONObject();
			about.put("name","LEYUAN233");
			JSONArray supporttype=new JSONArray();
            supporttype.put("interstitial");
            supporttype.put("video");
            supporttype.put("banner");
			JSONArray support=new JSONArray();
			support.put("start_app");
			support.put("get_ad");      
            support.put("has_ad"); 			
			about.put("support",support);
			about.put("supporttype",supporttype);
			info=about.toString();
			debug.out("Leyuan233Plugin getinfo");
		}
		catch(Exception ee)
        {
			ee.printStackTrace();
		}				
		return info;
	}
	
	/**
	 * Builds a FrameLayout on UP.act and stores it as the placement's container. UP.act must be
	 * non-null here.
	 */
	public void createviewgroup(ADInfo adinfo,JSONObject channel_config)
	{
        FrameLayout layout = new FrameLayout(UP.act); 		
        adinfo.container=layout;
	}	
	/**
	 * Expects a JSON request with "type", "method" and, for ad types, "code". A missing "type" or
	 * "code" throws into the outer catch, which replies with ret -2. Any other type, an unknown
	 * code, or a method other than has_ad or get_ad gets no reply.
	 */
	public void exec(String src, final Object reply)
	{
    try
    {
	  final   JSONObject req=new JSONObject(src);	
	  final String method=req.optString("method","unknow");
      debug.out("leyuan233 src==="+src);
		final String type=req.getString("type"); 
		
			if("video".equals(type)||"interstitial".equals(type)||"banner".equals(type))
			{
		    final String code=req.getString("code");   
		   if(ad==null)
		   {
				debug.out("ad====null");
		   }
		   else
		   {
			   debug.out("ad=!==null");
	  // Null when the delayed load has not run yet or the code is not configured. In that case
	  // nothing is sent back.
	  List<ADInfo> list=ad.get(code);
	 if(list!=null)
	 {
		 debug.out("leyuan233 ad======list====ready"+list.size());
		 
	     ADInfo select_t=null;
	 int max=0;

	 // each entry covers the range [count_a, count_b), sized by its "count" weight
	 for(ADInfo one:list)
	 {
		 debug.out("leyuan233 ad======check====ready"+one.adconfig.toString());
		 one.count_a=max;
		 debug.out("count=="+one.adconfig.optInt("count",1));
		 // "count" defaults to 1. For example, counts 3 and 1 give the ranges [0,3) and [3,4) with
		 // max 4, so the first placement is chosen with chance 3/4.
		 max=max+one.adconfig.optInt("count",1);
		 one.count_b=max;
	 }

	 if(max>0)
	 {
		 // A new Random is created on every request, so each request makes an independent draw.
		 Random r=new Random();
		 // The draw lies between 0 and max-1 inclusive, so it falls inside exactly one entry's
		 // [count_a, count_b) range.
		 final int sel=r.nextInt(max);
		 debug.out("sel="+sel+";max="+max);
		 for(ADInfo one:list)
		 {
			 debug.out("count_a=="+one.count_a+";count_b="+one.count_b);

			 // An entry with count 0 has an empty range and is never picked; when every count is 0,
			 // max is 0 and select stays null. The chosen entry keeps this request and reply, so a
			 // later exec with the same code overwrites them.
			 if(one.count_a<=sel&&sel<one.count_b)
			 {
				 one.req=req;
				 one.callback=reply;
				 select_t=one;
				 debug.out("select=="+select_t);	
				 debug.out("select.adconfig=="+select_t.adconfig.toString());			   
				 break;
			 }
		 } 
	}	 
	 // Copied into a final variable so the UI-thread Runnable below can capture it.
	 final ADInfo select=select_t;		 	 
	 if("has_ad".equals(method))
     {
			 // has_ad answers at once on the calling thread: 0 when a placement was picked, -2
			 // otherwise. The picked placement still keeps this request and reply.
			 int ret=-2;
			 if(select!=null)
			 {
				 ret=0;
			 }
			 req.put("ret",ret);
			 service_callback.callback(reply,req.toString(),ret);			 
     }
	 else
	 if("get_ad".equals(method))
	 {
         // Showing runs on the UI thread. An exception in there (no placement picked, or a "pos"
         // that is missing or not a number) replies ret -2, event "show" and an "error".
         UP.act.runOnUiThread(new Runnable(){
			 @Override
			 public void run()
			 {
		 try
         {
        
		// type was already limited to the three ad types, so exactly one branch runs.
		if("video".equals(type))
		{
			debug.out("video show:"+select.adconfig.toString());
			// "pos" is stored as a string and parsed into the numeric placement id that MetaAdApi
			// takes.
			String pos=select.adconfig.getString("pos");
			int posid=Integer.parseInt(pos);
            // The same reply object can receive several callbacks for one show, such as show,
            // click, skip, reward, finish and close. A failed show replies with ret -2, event
            // "show" and the SDK's code and message.
            MetaAdApi.get().showVideoAd(posid, new IAdCallback.IVideoIAdCallback() {
                @Override
                public void onAdShow() {
                    try
                    {
						debug.out("leyuan233 onVideoShow");
                        // Each event builds its reply from a fresh parse of src, so keys added for
                        // one event never carry into another.
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","show");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }					
                }

                @Override
                public void onAdClickSkip() {
                    try
                    {
						debug.out("leyuan233 onVideoSkip");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","skip");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }						
                }

                @Override
                public void onAdComplete() {
                    try
                    {
						debug.out("leyuan233 onAdComplete");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","finish");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }					
                }

                @Override
                public void onAdShowFailed(int code, String message) {
                    try
                    {
						debug.out("leyuan233 onVideoShowFail: code="+code+";error="+message);
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",-2);
                        rresult.put("event","show");
                        rresult.put("error","code="+code+";error="+message);
                        service_callback.callback(reply,rresult.toString(),-2);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }						
                }

                @Override
                public void onAdClose(Boolean aBoolean) {
                }

				
                @Override
                public void onAdReward() {
                    try
                    {
						debug.out("leyuan233 onVideoReward");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","reward");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }						
                }

                @Override
                public void onAdClose() {
                    try
                    {
						debug.out("leyuan233 onVideoClose:");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","close");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }					
                }

                @Override
                public void onAdClick() {
                    try
                    {
						debug.out("leyuan233 onVideoClick");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","click");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }					
                }
            });
		}
		else
		if("interstitial".equals(type))
        {
			debug.out("interstitial show:"+select.adconfig.toString());
			String pos=select.adconfig.getString("pos");
			int posid=Integer.parseInt(pos);
		 // Interstitials report show, click and close with ret 0, or a failed show with ret -2.
		 MetaAdApi.get().showInterstitialAd(posid, new IAdCallback() {
                @Override
                public void onAdShow() {
                    try
                    {
						debug.out("leyuan233 onVideoShow");
                        JSONObject	rresult=new JSONObject(src);		
                        rresult.put("ret",0);
                        rresult.put("event","show");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }					
                }

                @Override
                public void onAdClick() {
                    try
                    {
						// The log text says skip, but the event sent to the host is "click".
						debug.out("leyuan233 onVideoSkip");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","click");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }						
                }

              
                @Override
                public void onAdShowFailed(int code, String message) {
                    try
                    {
						debug.out("leyuan233 onAdShowFail: code="+code+"error:"+message);
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",-2);
                        rresult.put("event","show");
                        rresult.put("error","code="+code+";error="+message);
                        service_callback.callback(reply,rresult.toString(),-2);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }						
                }

                @Override
                public void onAdClose() {
                    try
                    {
						// The log text says reward, but the event sent to the host is "close".
						debug.out("leyuan233 onVideoReward");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","close");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }					
                }

               
            });
		}
		else
		if("banner".equals(type))
        {
			debug.out("bannershow:"+select.adconfig.toString());
			String pos=select.adconfig.getString("pos");
			int posid=Integer.parseInt(pos);		
			 // Banners report the same four events as interstitials, through the same kind of
			 // reply.
			 MetaAdApi.get().showBannerAd(posid, new IAdCallback() {
                @Override
                public void onAdShow() {
                    try
                    {
						debug.out("leyuan233 onbannershow");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","show");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }					
                }

                @Override
                public void onAdClick() {
                    try
                    {
						debug.out("leyuan233 onbanner click");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","click");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }					
                }

                @Override
                public void onAdShowFailed(int code, String message) {
                    try
                    {
						debug.out("leyuan233 onbannershow fail");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",-2);
                        rresult.put("event","show");
                        rresult.put("error","code="+code+";error="+message);
                        service_callback.callback(reply,rresult.toString(),-2);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }						
                }

                @Override
                public void onAdClose() {
                    try
                    {
						debug.out("leyuan233 onbanner close");
                        JSONObject	rresult=new JSONObject(src);
                        rresult.put("ret",0);
                        rresult.put("event","close");
                        service_callback.callback(reply,rresult.toString(),0);
                     }
                     catch(Exception ee)
                     {
                            ee.printStackTrace();
                     }					
                }
            });
		} 
		}
	 catch(Exception ee)
     {
							  
            // Any failure while starting the show, on the UI thread, ends up here. If src itself
            // cannot be parsed, no reply is sent.
            ee.printStackTrace();
            try
            {
                JSONObject	rresult=new JSONObject(src);
                rresult.put("ret",-2);
                rresult.put("event","show");
                rresult.put("error","leyuan233 exception");
                service_callback.callback(reply,rresult.toString(),-2);
            }
            catch(Exception eeee)
            {
            }
     }								
			}
		});
	
	 }
	}
		   }
	   }
     
	 }
   catch(Exception ee)
   {
			   // Catches failures on the calling thread, such as bad request JSON or a missing
			   // "type" or "code". When method is "pay", the reply is also renamed "pay_result"
			   // and its order fields set to "exception". If src is not valid JSON, the inner
			   // parse throws and nothing is sent.
			   ee.printStackTrace();
				try
				{
					   JSONObject xresult=new JSONObject(src);
					   String method=xresult.optString("method","unknow");
					   if("pay".equals(method))
					   {
						   xresult.put("method","pay_result");
						   xresult.put("order","exception");
						   xresult.put("orderId","exception");
					   }
					   xresult.put("error","leyuan233 exception");
					   xresult.put("ret",-2);
					   service_callback.callback(reply,xresult.toString(),-2);
				 }
				 catch(Exception eeee)
				 {
							   
				 }
      }
  }

 public void onResume(String src,Object reply)
	{
		try
		{
		    // Retries loading only while the flag is 0 and the map is empty. Each retry posts
		    // another delayed task.
		    if(init_flag==0&&ad.size()==0)
			{

	            init_ad();
			}
		}
		catch(Exception ee)
		{
           ee.printStackTrace();		
		}
	}
	  /**
	   * Same retry rule as onResume, so whichever lifecycle call comes first after an activity
	   * exists can start the load.
	   */
	  public void onPause(String src,Object reply)
	  {
		    try
		   {
				 if(init_flag==0&&ad.size()==0)
				 {
		            init_ad();
				  }
		    }
		    catch(Exception ee)
		   {
		           ee.printStackTrace();		
		   }

	  }
	  /**
	   * No cleanup is done here; MetaAdApi callbacks already started can still reply after
	   * destroy.
	   */
	  public void onDestroy(String src,Object reply)
	  {

	  }
	  public void onNewIntent(String src, Object reply)
	  {

	  }
	  public void onActivityResult(String src,Object reply)
	  {


	  }
}
