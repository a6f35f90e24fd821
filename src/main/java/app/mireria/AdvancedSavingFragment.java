/*
 * Shows a list of apps the user can tick, with a header icon and title that shrink and grow as the
 * list is dragged, and a looping progress circle. onResume starts ResumeTask on a new thread, and
 * UpdateHandler, on message 1, shows allApps in the adapter and refreshes the texts on the
 * handler's thread. Ticking items moves addedTime up or down through onItemChecked.
 * launchSettingsForSelected opens the system app-details screen for each ticked app with request
 * code 2. When a code-2 result arrives, onActivityResult adds addedTime to a stored total and
 * swaps in the completion layout.
 */
package app.mireria;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.battery.battery.BatteryPrefs;
import com.battery.util.FeatureUtil;
import com.battery.util.ItemDivider;
import com.battery.view.CirCleView;

import app.mireria.adapter.AppListAdapter;
import app.mireria.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import launcher.launcher.note.R;

@Deprecated
public class AdvancedSavingFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, AppListAdapter.Listener{
	TextView  topTitle;    //顶部标题
	private ImageView topIcon;          //顶部显示图标的ImageView	
    private LinearLayout.LayoutParams iconParams;
    private LinearLayout.LayoutParams titleParams;
    CirCleView circleView;             //进度条视图			
	private RecyclerView appList; 
	TextView extendedTimeText;//延长的时间
	private TextView bottomText;      //通知栏的底部显示
	Activity activity; 
	private LinearLayoutManager layoutManager;
	/**
	 * One shared CircleAnimator; its run() reposts this same field, so the loop keeps a single
	 * task.
	 */
	CircleAnimator animationTask;
	private AppListAdapter adapter;
	private LinearLayout completeIcon;
	private FrameLayout completeLayout;
	/**
	 * Index i of this list is key i in checkedStates and appTimeMap, and the adapter is given this
	 * list, so adapter positions share those keys.
	 */
	List<AppInfo> allApps = new ArrayList<AppInfo>();             //需要限制高耗电的应用
	private List<AppInfo> selectedApps = new ArrayList<AppInfo>();//选择部分
	private List<AppInfo> unselectedApps = new ArrayList<AppInfo>();//未选择部分
	/**
	 * Y of the last ACTION_DOWN; both move branches in onTouch measure distance from it.
	 */
	private float touchDownY = 0;
	// 把列表滑动到顶部时，手指滑动的距离
	private float pullDistance = 0f;                
	// 把列表滑动到顶部时，手指在按下后首次执行 pull-down 或 push-up 拉伸的偏移量
	private float startOffset =0f; 					      
	private float iconHeight = 0f;        //顶部图片的原始高度
	private float iconWidth = 0f;         //顶部图片的原始宽度
	private int basePadding = 0;               //顶部标题文字的padding
	private float titleTextSize = 0;           //顶部标题文字的大小	
	/**
	 * Set only in ACTION_MOVE: pullingUp when the finger moves down and the header grows,
	 * pullingDown when it moves up and the header shrinks; ACTION_UP picks the finishing animation
	 * from them.
	 */
	private boolean pullingUp = false;               //是否正在上拉
	private boolean pullingDown = false;             //是否正在下拉	
	private FrameLayout advancedContent;
	private LinearLayout topContentLayout;
	private TextView backHomeText;
	
	/**
	 * Request code 1 shows the not-enabled bottom dialog. Request code 2 is the return from the
	 * settings screens started by launchSettingsForSelected; resultCode and data are not checked,
	 * so any return counts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1){
			final Dialog dialog=new Dialog(activity,R.style.mydialog);  
	        LayoutInflater inflater=LayoutInflater.from(activity);  
	        View v=inflater.inflate(R.layout.not_enabled_assist_dialog,null);  
	        dialog.setContentView(v);
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setCancelable(true);

			 // Full width, a fixed dimen height and bottom gravity make the dialog sit as a sheet
			 // along the bottom edge.
			 Window dialogWindow = dialog.getWindow();
		       WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度设置为全屏
		        lp.height = activity.getResources().getDimensionPixelOffset(R.dimen.assist_feature_dialog_height);//高度
		        lp.gravity = Gravity.BOTTOM;
		        dialogWindow.setAttributes(lp);
		        dialog.show();
			        
			final FrameLayout enableNow=v.findViewById(R.id.enable_now);
			final RelativeLayout cancel=v.findViewById(R.id.cancel);
			enableNow.setOnClickListener(new NotEnabledDialogClick(this,dialog));
			cancel.setOnClickListener(new NotEnabledDialogCancel(this,dialog));
		}else if(requestCode == 2){
            // Several settings screens may be started in a row, all with code 2; clearing the flag
            // here lets only the first result run the completion step.
            if(waitingForResult){
            			waitingForResult = false;
            			
            			advancedContent.setVisibility(View.GONE);
            			completeLayout.setVisibility(View.VISIBLE);
            			
            			// Running total across uses, e.g. a stored 30 plus addedTime 15 stores 45;
            			// the feature is marked used only when the new total is non-zero.
            			int allAddedTime = BatteryPrefs.getInt(activity, "add_advanced_time", 0);
            			allAddedTime = allAddedTime + addedTime;
            			if(allAddedTime != 0){
            				FeatureUtil.markFeatureUsed(activity, "advanced_time");
            			}
            			BatteryPrefs.putInt(activity, "add_advanced_time", allAddedTime);
            			
            			// The circle is hidden at once while the completion icon fades from 0 to 1
            			// over 800 ms.
            			completeIcon.setAlpha(0);
            			circleView.setAlpha(0);
            			ObjectAnimator alpha1 = ObjectAnimator.ofFloat(completeIcon, View.ALPHA, completeIcon.getAlpha(), 1);
            			alpha1.setDuration(800);
            			alpha1.start();
            			alpha1.addListener(new AnimationEndListener(AdvancedSavingFragment.this));
                     }
         }
		   super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean waitingForResult = false;
	@Override
	public void onClick(View v) {
		// Opens the bottom dialog for extending time; both button handlers get this fragment and
		// the dialog.
		if(v.getId() == R.id.extended_time){
			final Dialog dialog=new Dialog(activity,R.style.mydialog);  
	        LayoutInflater inflater=LayoutInflater.from(activity);  
	        View v1=inflater.inflate(R.layout.enable_assist_dialog,null);  
	        dialog.setContentView(v1);
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setCancelable(true);
	        // Same bottom-sheet sizing as the not-enabled dialog.
	        Window dialogWindow = dialog.getWindow();
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度设置为全屏
	        lp.height = activity.getResources().getDimensionPixelOffset(R.dimen.assist_feature_dialog_height);//高度
	        lp.gravity = Gravity.BOTTOM;
	        dialogWindow.setAttributes(lp);
	        dialog.show();
	        
	        final FrameLayout enableNow=v1.findViewById(R.id.enable_now);
	        final RelativeLayout cancel=v1.findViewById(R.id.cancel);
	        enableNow.setOnClickListener(new EnableDialogClick(this,dialog));
	        cancel.setOnClickListener(new EnableDialogCancel(this,dialog));
		}else if(v.getId() == R.id.back_home){
			// The back text simply hands off to the activity's back handling.
			activity.onBackPressed();
		}
	}

	/**
	 * Drives circleView one step per run: 51 step() calls (counter 0 to 50), each posted right
	 * after the last, then reset() and a 1000 ms pause before the next cycle starts.
	 */
	class CircleAnimator implements Runnable{
		@Override
		public void run() {
			if(counter < 51){
				circleView.step();
				circleView.post(animationTask);
				counter++;
			}else{
				counter = 0;
				circleView.reset();
				circleView.postDelayed(animationTask, 1000);
			}
		}
	}
	
	/**
	 * Built in onCreateView, so a background thread can post results that are applied to views on
	 * that thread.
	 */
	UpdateHandler handler;
	/**
	 * Extra time shown to the user and added to the stored total on completion; same unit as the
	 * battery_lifetime and appTimeMap values.
	 */
	int addedTime = 0; //加到的时间
	int batteryLevel = 0;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * it; only what == 1 is handled.
	 */
	class UpdateHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// An empty list forces addedTime to 0 and switches the title to the normal-state
				// text, so nothing is added on completion.
				if(allApps.size()<=0){
					addedTime = 0;
					topTitle.setText(activity.getResources().getString(R.string.battery_alert_normal));
				}
				extendedTimeText.setText(activity.getResources().getString(R.string.add_time)+" " +addedTime+" "+activity.getResources().getString(R.string.time));
				//底部显示后台
				bottomText.setText(allApps.size()+activity.getResources().getString(R.string.advanced_app_size));
				adapter.setData(allApps);
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	}
	Map<Integer,Integer> appTimeMap = new HashMap<Integer,Integer>();
	
	/**
	 * Adapter checkbox callback. checkedStates is updated only for positions it already holds.
	 * appTimeMap's value for the position is added on check and subtracted on uncheck, e.g.
	 * addedTime 15 with a position worth 10 becomes 25, then 15 again; positions missing from
	 * appTimeMap leave the total as is.
	 */
	public void onItemChecked(View view, int position, boolean checked) {
		if(checkedStates.containsKey(position)){
			checkedStates.put(position, checked);
		}
		if(appTimeMap.containsKey(position)){
			if(checked){
				addedTime = appTimeMap.get(position) + addedTime;
			}else{
				addedTime = addedTime - appTimeMap.get(position);
			}
		}
		extendedTimeText.setText(activity.getResources().getString(R.string.add_time)+addedTime+activity.getResources().getString(R.string.time));
	}

	/**
	 * Frame counter for CircleAnimator, reset to 0 after each 51-step cycle.
	 */
	int counter = 0;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be an AppCompatActivity, or this cast throws.
		activity=(AppCompatActivity)getActivity();
		
		View view = inflater.inflate(R.layout.advanced_saving_layout, container,false);
		advancedContent = view.findViewById(R.id.advanced_content);
		completeLayout = view.findViewById(R.id.complete);
		backHomeText =  view.findViewById(R.id.back_home);
		backHomeText.setOnClickListener(this);
		
		completeIcon = view.findViewById(R.id.complete_icon);
		circleView = view.findViewById(R.id.circle);
		
		topContentLayout = view.findViewById(R.id.ll_scale_top_content);
		//顶部标题
		topTitle=view.findViewById(R.id.tv_top_titile);
		bottomText = view.findViewById(R.id.tv_bottom);
		bottomText.setText("0"+activity.getResources().getString(R.string.advanced_app_size));
		
		// Title size in pixels as inflated; it is the full-size value that drag and animation
		// scale, and applyIconLayout converts it back to sp.
		titleTextSize = topTitle.getPaint().getTextSize();
		//顶部图标
		topIcon = view.findViewById(R.id.iv_top_pc);
		
		//需要被限制的应用
		appList=	view.findViewById(R.id.background_app);
		layoutManager = new LinearLayoutManager(activity);
		appList.setLayoutManager(layoutManager);
		appList.addItemDecoration(new ItemDivider(0x1AFFFFFF));
		// Drags on the list are routed to onTouch, which resizes the header.
		appList.setOnTouchListener(this);
		appList.setItemAnimator(new DefaultItemAnimator());
		adapter = new AppListAdapter(activity);
		adapter.setListener(this);
		appList.setAdapter(adapter);

		//延长的时间
		extendedTimeText = view.findViewById(R.id.extended_time);
    	extendedTimeText.setOnClickListener(this);
        // Initial extra time is the stored battery_lifetime (default 15) narrowed to int; ticking
        // items then adjusts it.
        addedTime = (int) BatteryPrefs.getLong(activity, "battery_lifetime", 15L);
    	batteryLevel = BatteryPrefs.getInt(activity, "battery_level", 0);
    	
        // These LayoutParams objects are kept and mutated on every resize frame in
        // applyIconLayout.
        iconParams = (LinearLayout.LayoutParams) topIcon.getLayoutParams();
        titleParams = (LinearLayout.LayoutParams) topTitle.getLayoutParams();
        //resources.getDisplayMetrics().scaledDensity获取系统字体大小信息
        density = getResources().getDisplayMetrics().scaledDensity;
     
        handler = new UpdateHandler();
        animationTask = new CircleAnimator();
        circleView.post(animationTask);
      
        //测量顶部icon的高度和宽带
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topIcon.measure(widthSpec, heightSpec);	
        iconHeight = topIcon.getMeasuredHeight();
        iconWidth = topIcon.getMeasuredWidth();
        topContentLayout.measure(widthSpec, heightSpec);
        
        // Drops checkbox states left from an earlier creation of the view.
        checkedStates.clear();
        // Full-size padding; ExpandAnimator interpolates toward it and scaled drags shrink it.
        basePadding = (int) getResources().getDimension(R.dimen.advanced_saving_padding);
		return view;
	}

	/**
	 * Static helper acting on the given fragment's fields. It splits allApps by checkedStates into
	 * selectedApps and unselectedApps; indices with no checkedStates entry go into neither list.
	 */
	public static void launchSettingsForSelected(AdvancedSavingFragment fragment){
			fragment.selectedApps.clear();
			fragment.unselectedApps.clear();
			
			for(int i=0;i<fragment.allApps.size();i++){
				if(fragment.checkedStates.containsKey(i)){
					if(fragment.checkedStates.get(i)){
						fragment.selectedApps.add(fragment.allApps.get(i));
					}
				}
			}
			
			for(int i=0;i<fragment.allApps.size();i++){
				if(fragment.checkedStates.containsKey(i)){
					if(!fragment.checkedStates.get(i)){
						fragment.unselectedApps.add(fragment.allApps.get(i));
					}
				}
			}

			
			// With nothing ticked only a toast appears and waitingForResult stays unchanged.
			if(fragment.selectedApps.size()<= 0){
				Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.choose_non),  Toast.LENGTH_SHORT).show();
			}else{
				try {
					// Set before launching so the first code-2 result triggers completion. One
					// Intent is reused with its data set to each package in turn; a start that
					// throws is logged and the loop goes on to the next app.
					fragment.waitingForResult = true;
					Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    for(int i=0;i<fragment.selectedApps.size();i++){
                    	intent.setData(Uri.fromParts("package",fragment.selectedApps.get(i).packageName , null));
                        try {
							fragment.startActivityForResult(intent, 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }                      
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	Map<Integer,Boolean> checkedStates = new HashMap<Integer,Boolean>();
	/**
	 * Loading runs on a new thread every time the fragment resumes, including on return from the
	 * settings screens.
	 */
	@Override
	public void onResume() {
		// 加载后台app信息	
		new Thread(new ResumeTask(this)).start();
		
		super.onResume();
	}

    /**当前padding*/
    private int currentPadding = 0;
    /**基准Icon宽度*/
    private float clampedWidth = 0f;
    /**基准Icon高度*/
    private float clampedHeight = 0f;
    /**最新的Icon宽度*/
    private float currentWidth = 0f;
    /**最新的Icon高度*/
    private float currentHeight = 0f;
    /**最新的标题字体大小*/
    private float currentTextSize = 0f;

    /**
     * Current ExpandAnimator frame, from 1 to expandFrames; ACTION_UP sets it to 1 to start.
     */
    private int animationStep = 0;
    private int expandFrames = 10;
    /**
     * Current CollapseAnimator frame kept as a float; both animations run 10 frames posted 5 ms
     * apart.
     */
    private float animationProgress = 0f;
    private float animationFrames = 10f;


	/**
	 * scaledDensity, pixels per sp, used to turn pixel text sizes into sp.
	 */
	private float density;
	/**
	 * The header resizes only while the list's first item is fully visible; otherwise false leaves
	 * the event to the RecyclerView. Returning true consumes the event so the list does not scroll
	 * while the header changes size.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// topIcon scale触摸事件处理
		 if(layoutManager.findFirstCompletelyVisibleItemPosition() == 0){
		     switch(event.getAction())
		     {
		         case MotionEvent.ACTION_MOVE:
		        	 // 手指在向上滑动
		        	 if(event.getY() < touchDownY){
		        		 pullingUp = false;
		        		 pullingDown = true;
		        		//计算手指滑动的距离
		        		 float tempDistance = touchDownY - event.getY(); 
		        		 // pullDistance only grows within a drag; a move shorter than the longest
		        		 // so far changes nothing. Example with iconHeight 200, basePadding 20,
		        		 // titleTextSize 40: 50 px up gives height 150, padding 15 and text 30.
		        		 if(pullDistance==0.0)pullDistance=tempDistance;
		        		 if(tempDistance>0 && pullDistance<=tempDistance){
		        			 pullDistance=tempDistance;
		        			 float tempWidth=iconWidth-tempDistance ;
		        			 if(tempWidth>0 && tempWidth<iconWidth){
		        				 // The int cast drops fractions; multiplying and dividing by
		        				 // iconWidth leaves the width equal to clampedWidth.
		        				 clampedWidth=(int)tempWidth;
		                         currentWidth = clampedWidth * iconWidth / iconWidth;
		        			 }		        			 
		        			 float tempHeight=iconHeight-tempDistance;
		        			 if(tempHeight>0 && tempHeight<iconHeight){
		        				 clampedHeight=(int)tempHeight;
		        				 currentHeight = iconHeight * clampedHeight / iconHeight;
		        				 currentPadding = (int) (basePadding * clampedHeight / iconHeight);
		        				 currentTextSize= titleTextSize * clampedHeight / iconHeight;
		        				 applyIconLayout(currentWidth, currentHeight, currentTextSize, currentPadding); 
		        			 }

		        			 // 缩小到边界之外时完全收起
		        			 if (tempWidth < 0 || tempWidth >= iconWidth
		        			         || tempHeight <= 0 || tempHeight >= iconHeight) {
		        			     currentWidth = 0f;
		        			     currentHeight = 0f;
		        			     currentPadding = 0;
		        			     currentTextSize = 0f;
		        			     applyIconLayout(0.0f, 0.0f, 0.0f, 0);
		        			     return false;
		        			 }

		                     // Height still left; a downward drag must exceed this before the
		                     // header grows again.
		                     startOffset = iconHeight - pullDistance;
		                     return true;
		        		 }
		        		 // No new maximum: keep consuming until the header is fully collapsed.
		        		 if (pullDistance >= iconHeight){
		        			 return false;
		        		 }
		        		 return true;
		        	 }
		        	 // 手指在向下滑动
		        	 if (event.getY() >= touchDownY) {
        		 		pullingUp = true;
        		 		pullingDown = false;
			        		//计算手指滑动的距离
			        		float tempDistance = event.getY() - touchDownY ;
			        		//计算偏移量，只有距离继续增大时才更新
			        		if(startOffset ==  0.0) startOffset = tempDistance;
			        		if (startOffset > 0.0 && startOffset < tempDistance) {
			        			startOffset = tempDistance;
			        			float tempWidth=iconWidth-tempDistance ;
			        			if(tempWidth>0 && tempWidth<iconWidth){
			        				currentWidth = iconWidth * tempDistance/iconWidth;
			        			}
			        			float tempHeight = iconHeight-tempDistance;
			        			if (tempHeight > 0 && tempHeight < iconHeight) {
			        				currentHeight = iconHeight * tempDistance / iconHeight;
			        				currentPadding =  (int) (basePadding * tempDistance / iconHeight);
			        				currentTextSize = titleTextSize * tempDistance / iconHeight;
			        				applyIconLayout(currentWidth, currentHeight, currentTextSize, currentPadding);
			        			}
			        			
			        			// Dragging past full size snaps everything back to full.
			        			if (tempWidth < 0 || tempWidth >= iconWidth
	        			         || tempHeight <= 0 || tempHeight >= iconHeight) {
	        			     currentWidth = iconWidth;
	        			     currentHeight = iconHeight;
	        			     currentPadding = (int) getResources().getDimension(
	        			             R.dimen.advanced_saving_padding);
	        			     currentTextSize = titleTextSize;
	        			     applyIconLayout(currentWidth, currentHeight, currentTextSize,
	        			             currentPadding);
	        			 }
			        			
			        			//计下本次伸展的高度
		                        pullDistance = iconHeight -tempDistance;
			        		}
		        	 }
		        	 break;
		        	 
		         case MotionEvent.ACTION_DOWN:
		        	 // 记下按下时的Y坐标，滑动时需要用到。
			             touchDownY = event.getY();
			             break;		
		         // Release finishes by animation: after a downward drag ExpandAnimator grows the
		         // header to full, after an upward drag CollapseAnimator shrinks it to zero; false
		         // lets the list also see the UP.
		         case MotionEvent.ACTION_UP:     //专门为touch事件添加动画效果
		        	 //topIcon还得还原
		        	 if (pullingUp && currentTextSize <=titleTextSize) {
			        		 animationStep = 1;
			        		 topIcon.post(new ExpandAnimator()); 
			        		 return false;
			         }
		        	 if (pullingDown && currentTextSize >= 0.0f) {
		        		     animationProgress = 1f;
		        		     topIcon.post(new CollapseAnimator());
		        		     return false;
		        	 }
	        	 break;							  
		     }		    
		     // Any other action in the top-visible state is consumed.
		     return true;
		 }
		 return false;
	}

    // topIcon伸展动画
    class ExpandAnimator implements Runnable {

        public ExpandAnimator() { }

        @Override
        public void run() {
            // Each frame interpolates from the frozen current values toward full size, since they
            // are written only at the end. Example: currentHeight 80, iconHeight 200, step 5 gives
            // 140; padding uses int division, 8 + 12*5/10 = 14. After frame 10 the full values are
            // committed, and startOffset and pullDistance are reset so the next drag starts from
            // an expanded header.
            if (animationStep <= expandFrames && animationStep > 0) {
                float tempWidth = currentWidth + (iconWidth - currentWidth) * animationStep / expandFrames;
                float tempHeight = currentHeight + (iconHeight - currentHeight) * animationStep / expandFrames;
                float tempText = currentTextSize + (titleTextSize - currentTextSize) * animationStep
                        / expandFrames;
                int tempPadding = currentPadding
                        + (basePadding - currentPadding) * animationStep / expandFrames;
               
                applyIconLayout(tempWidth, tempHeight, tempText, tempPadding);

                topIcon.postDelayed(new ExpandAnimator(), 5);
                animationStep++;
            } else {
                currentWidth = iconWidth;
                currentHeight = iconHeight;
                currentPadding = (int) getResources().getDimension(R.dimen.advanced_saving_padding);
                currentTextSize = titleTextSize;
                startOffset = iconHeight;
                pullDistance = 0.0f;
            }
        }

    }

    // topIcon回收动画
    class CollapseAnimator implements Runnable {

        public CollapseAnimator() { }

        @Override
        public void run() {
            // Frame k removes k/10 of the current values, reaching 0 at frame 10, e.g. height 150
            // at frame 4 is 90. The end state sets pullDistance to iconHeight and startOffset to
            // 0, which onTouch reads as fully collapsed.
            if (animationProgress > 0 && animationProgress <= animationFrames) {
                float tempWidth = currentWidth - animationProgress * currentWidth / animationFrames;
                float tempHeight = currentHeight - animationProgress * currentHeight / animationFrames;
                float tempText = currentTextSize - animationProgress * currentTextSize / animationFrames;
                int tempPadding = (int) (currentPadding - animationProgress * currentPadding / animationFrames);
                applyIconLayout(tempWidth, tempHeight, tempText, tempPadding);

                topIcon.postDelayed(new CollapseAnimator(), 5);
                animationProgress++;
            } else {
                currentWidth = 0f;
                currentHeight = 0f;
                currentPadding = 0;
                currentTextSize = 0f;
                pullDistance = iconHeight;
                startOffset = 0f;
            }
        }

    }

	/**
	 * 设置顶部icon的高度和文字大小
	 *
	 * @param layoutWidth
	 *            控件宽度
	 * @param layoutHeight
	 *            控件高度
	 * @param textSize
	 *            字体大小
	 * @param textPadding
	 *            字体padding
	 */
	private void applyIconLayout(float layoutWidth, float layoutHeight,
			float textSize, int textPadding) {
		// Padding is applied as the icon's top margin and the title's bottom margin; reassigning
		// the params requests a new layout.
		this.iconParams.width     = (int) layoutWidth;				       
		this.iconParams.height    = (int) layoutHeight;				
		this.iconParams.gravity   = Gravity.TOP | Gravity.CENTER_HORIZONTAL; 
		this.iconParams.topMargin = textPadding;				
		this.topIcon.setLayoutParams(this.iconParams);			
		
		this.titleParams.gravity      = Gravity.CENTER_HORIZONTAL; 
		this.titleParams.bottomMargin = textPadding;			
		this.topTitle.setLayoutParams(this.titleParams);		
		
		// textSize arrives in pixels while setTextSize(float) takes sp, so dividing by
		// scaledDensity keeps the pixel size, e.g. 30 px at 1.5 gives 20 sp.
		this.topTitle.setTextSize(textSize / this.density);					
	}

}
