/*
 * Hosts the app's tabbed shell. Each tab is a separate activity started inside a
 * LocalActivityManager, and that activity's window decor view becomes one page of a custom
 * ViewPager driven by a TabPageIndicator. onCreate builds the pages in the fixed order shared by
 * the ContentActivity array and the arrays in ValleTra, opens on the play tab and posts an ongoing
 * status-bar notification that onDestroy cancels. MainHandler lets other code switch tabs, hide
 * the soft keyboard, hide the left arrow or end the process on the main thread, chosen by message
 * code. Player, pitch, mode and EQ settings are read from static fields of those tab activities
 * and written to SharedPreferences in onPause and when the options menu is built.
 */
package valletra;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.valletra.R;
import com.valletra.activity.BaseActivity;
import com.valletra.activity.DownloadActivity;
import com.valletra.activity.EQActivity;
import com.valletra.activity.FavoriteActivity;
import com.valletra.activity.ModeActivity;
import com.valletra.activity.MoremenuActivity;
import com.valletra.activity.MusicListActivity;
import com.valletra.activity.PitchActivity;
import com.valletra.activity.PlayActivity;
import com.valletra.activity.RelatedActivity;
import com.valletra.activity.SearchMusicActivity;
import com.valletra.customview.MyViewPager;
import com.valletra.indicator.IconPagerAdapter;
import com.valletra.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{

	private static final String TAG = "MainActivity";
	private ImageView left;
	private ImageView right;
	/**
	 * Static so MainHandler and other code reach the same indicator; it is assigned in onCreate
	 * and is null before that.
	 */
	static TabPageIndicator indicator;
	private MyViewPager pager;
	/**
	 * Set to the running instance in onCreate and null until then.
	 */
	public static Activity mainactivity;
	Context context = null;
	ValleTra myapp = null;
	/**
	 * Index of the tab shown at start: the PlayActivity slot in ContentActivity.
	 */
	public static int FirstCurrentIndex = ValleTra.PLAYACTIVITY;
	private MainHandler mainhandler = null;
	//我懒,不想新建一个.专门用于记录选项卡信息的类
	private Intent[] intent = new Intent[ValleTra.mTabIconArray.length];
	/**
	 * Tab order. It must line up index for index with the icon and name arrays and the tab index
	 * constants in ValleTra. The loop in onCreate runs over mTabIconArray.length, so this
	 * array needs at least that many entries.
	 */
	private final Class<?>[] ContentActivity = {RelatedActivity.class,SearchMusicActivity.class,DownloadActivity.class,
			MusicListActivity.class,FavoriteActivity.class,PlayActivity.class,PitchActivity.class,EQActivity.class,
			ModeActivity.class,MoremenuActivity.class};
	List<View> listViews ;
    /**
     * Owns the embedded tab activities; it is shared statically and also passed to the indicator.
     */
    public static  LocalActivityManager manager = null ;
    
    //更新配置文件
  	SharedPreferences sharedPreferences;
  	
  	
  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		left = (ImageView)findViewById(R.id.toleft);
		right = (ImageView)findViewById(R.id.toright);
		
		myapp = ValleTra.getInstance();

	    mainhandler = new MainHandler();
	    
	    setMainHandler(mainhandler);

		// The manager runs in single mode and receives the saved state before any tab activity is
		// started, because getView in the loop below depends on it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		
 		mainactivity = this;
 		
 		context = this;
  		listViews = new ArrayList<View>(); 
  		
  		sharedPreferences=getSharedPreferences("com.valletra", MODE_PRIVATE);
  		
  		
  		// Builds one page per icon. For index 5 the intent targets PlayActivity and the id is
  		// "PlayActivity", so the class, name and icon arrays must agree at every index.
  		for (int i = 0; i < ValleTra.mTabIconArray.length; i++) {
  			
  			//intent信息
  			intent[i] = new Intent(context,ContentActivity[i]);
 			listViews.add(getView(ValleTra.ContentActivityname[i],intent[i]));

		}

  		pager = (MyViewPager)findViewById(R.id.pager);
  		pager.setAdapter(new MyPagerAdapter(listViews));
 		indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	    indicator.setLeftAndRightArrow(left, right);
	    indicator.setManager(manager);
	    // Opens on FirstCurrentIndex, which is 5 (the play tab) unless changed before onCreate
	    // runs.
	    indicator.setCurrentItem(FirstCurrentIndex);
	    
    
	    sendNotification();

  	}
    

  	private View getView(String id, Intent intent) { 
  		// Starts the embedded activity under the given id and returns its window's decor view,
  		// which becomes the page content.
  		return manager.startActivity(id, intent).getDecorView(); 
  	} 
  	

     //监视返回键
  	@Override
   	public boolean dispatchKeyEvent(KeyEvent event) {
   			// Every Back event, key-down and key-up alike, sends the whole task to the background
   			// instead of closing the app; the event is still passed on to the superclass.
   			if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
   					moveTaskToBack(false);
   			}
   			return super.dispatchKeyEvent(event);
   	}
  	
  	//退出菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu");
        // Adds the single quit entry with id Menu.FIRST, which onOptionsItemSelected matches.
        menu.add(Menu.NONE, Menu.FIRST, 1, getResources().getString(R.string.quit));
        
        // Same keys as onPause; keep both lists in step.
        sharedPreferences.edit().putInt("soundSeekBar", PlayActivity.soundSeekBar.getProgress()).commit();
        // Ratios are stored as text scaled by 90/200: a ratio of 100 is saved as "45.0" and a
        // ratio of 200 as "90.0".
        sharedPreferences.edit().putString("pitch",String.valueOf(PitchActivity.pitchRatio/200.0*90)).commit();
        sharedPreferences.edit().putString("tempo",String.valueOf(PitchActivity.tempoRatio/200.0*90)).commit();
        sharedPreferences.edit().putString("wave",String.valueOf(PitchActivity.waveRatio/200.0*90)).commit();
        
        sharedPreferences.edit().putInt("modeType",ModeActivity.modeType).commit();
        sharedPreferences.edit().putBoolean("modeIsOn",ModeActivity.isOn).commit();
        sharedPreferences.edit().putBoolean("eqIsOn",EQActivity.eqIsOn).commit();
        
        // Each EQ band's progress is stored under its name from EQActivity.eq, so vBar must hold
        // at least eq.length bars in the same order.
        for(int j=0;j<EQActivity.eq.length;j++)
        {sharedPreferences.edit().putInt(EQActivity.eq[j],EQActivity.vBar[j].getProgress()).commit();}
        
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
          
    	// Quit finishes the activity and then kills the process, which also stops anything else
    	// running in it; every item is reported as handled.
    	if(item.getItemId()==Menu.FIRST)
    	{
    		finish();
    		android.os.Process.killProcess(android.os.Process.myPid());
    	}
        
        return true;
    }
    
    
    //保存配置
    @Override
    protected void onPause() {
    	Log.i(TAG, "onPause");
    	
        // Each key is committed in its own synchronous edit on the main thread, so the settings
        // are on disk before the activity can be stopped or killed.
        sharedPreferences.edit().putInt("soundSeekBar", PlayActivity.soundSeekBar.getProgress()).commit();
        sharedPreferences.edit().putString("pitch",String.valueOf(PitchActivity.pitchRatio/200.0*90)).commit();
        sharedPreferences.edit().putString("tempo",String.valueOf(PitchActivity.tempoRatio/200.0*90)).commit();
        sharedPreferences.edit().putString("wave",String.valueOf(PitchActivity.waveRatio/200.0*90)).commit();
        
        sharedPreferences.edit().putInt("modeType",ModeActivity.modeType).commit();
        sharedPreferences.edit().putBoolean("modeIsOn",ModeActivity.isOn).commit();
        sharedPreferences.edit().putBoolean("eqIsOn",EQActivity.eqIsOn).commit();
        
        for(int j=0;j<EQActivity.eq.length;j++)
        {sharedPreferences.edit().putInt(EQActivity.eq[j],EQActivity.vBar[j].getProgress()).commit();}
        
    	super.onPause();
    }
    
    
    //适配器
 	class MyPagerAdapter extends PagerAdapter implements IconPagerAdapter {

 		private List<View> list ;
 		/**
 		 * Records whether the EQ page has already been added to the container.
 		 */
 		private boolean hasEqView = false;

 		private MyPagerAdapter(List<View> list) {
 			this.list = list;
 		}

 		@Override
 		public Object instantiateItem(ViewGroup container, int position) {
 			
 			//如果EQ没有初始化,就先初始化
 			if(position!=ValleTra.EQACTIVITY){
 			container.addView(list.get(position));
 			}else if(position==ValleTra.EQACTIVITY&!hasEqView){
 				container.addView(list.get(position));
 				hasEqView = true;
 			}
 			
 			// The view itself is returned as the page key, and isViewFromObject compares it by
 			// identity.
 			return list.get(position);
 		}

 		@Override
 		public void destroyItem(ViewGroup container, int position, Object object) {
 			
 			if(position!=ValleTra.EQACTIVITY){
 			container.removeView(list.get(position));
 			}
 			//不销毁EQ视图,不可见
 		}

 		@Override
 		public int getIconResId(int index) {
 			return ValleTra.mTabIconArray[index];
 		}
 		
 		public int getPressedIconResId(int index) {
			return ValleTra.mTabPressedIconArray[index];
		}

 		@Override
 		public int getCount() {
 			// The page count equals the number of views built in onCreate, one per tab icon.
 			return list.size();
 		}



 		@Override
 		public boolean isViewFromObject(View view, Object object) {
 			return view == object;
 		}
 		

 		public MyPagerAdapter getAdapter() {
 			return this;
 		}

 	}
 	

	@Override
	protected void onInitEnd() {
		
	}

	@Override
	public void onVisible() {
		
	}

	@Override
	public void onInvisible() {
		
	}
    
    
  	//定义MainHandler
    public class MainHandler extends Handler{

    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Code 10086 hides the soft keyboard, but only when an input method is active and a
			// view has focus.
			if(msg.what==10086){
				
				final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive() && getCurrentFocus() != null) {
					//隐藏键盘
					imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
			}
			
			//切换选项卡
			if(msg.what>=0&msg.what<10){
				
			   // Codes 0 to 9 select that tab index directly; for example, 7 selects the EQ tab.
			   indicator.setCurrentItem(msg.what);
			   
			}
			
			//其余功能
			if(msg.what==1000){
				// Code 1000 removes the left arrow from the layout.
				left.setVisibility(ImageView.GONE);
			}
			
			if(msg.what==1001){
				indicator.setCurrentItem(msg.what);
			}
			
			//在主线程中退出
			if(msg.what==1002){
				// Code 1002 ends the app from the main thread, the same way as the quit menu item.
				try {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
			
		}
		
	}

 	@Override
 	protected void onDestroy() {
 		// Removes the ongoing notification posted under the same id in sendNotification.
 		mNotificationManager.cancel(notificationId);
 		super.onDestroy();
 	}
 	
 	//状态栏
 	private NotificationManager mNotificationManager;
 	private int notificationId = 1;
 	private void sendNotification(){
 		// Posts an ongoing notification under id 1 with a ticker and a title; because it is
 		// ongoing, the user cannot swipe it away.
 		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        
         mBuilder.setSmallIcon(R.drawable.icon)
         .setTicker(getResources().getText(R.string.system_tip))
         .setContentTitle("XMusic Player")
         .setOngoing(true);
         
         Notification notification = mBuilder.build();
         mNotificationManager.notify(notificationId,notification);
 	}
 	

}
