/*
 * Shows one text banner at a time at the top of an activity, sliding it down and later back up.
 * The static customNotification holds the banner on screen. show replaces any earlier banner, adds
 * the inflated layout to the activity, and on the first layout pass measures the label, sizes the
 * box, runs the slide-in and, when duration is positive, schedules the hide. The static clear
 * methods pick a hide path from the current banner's state: visible, still sliding in, or neither.
 * The hide ends by removing the layout's views and releasing the static reference.
 */
package lanvavel.mabimbo.android.old.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;

public class CustomNotification {
	/**
	 * The banner now on screen, shared by all instances; set in show and cleared when the banner's
	 * views are removed.
	 */
	private static CustomNotification customNotification = null;
	
	private String                    text;
	/**
	 * Milliseconds the banner stays before an automatic hide; zero or less means it stays until
	 * cleared.
	 */
	private int                       duration = 0;
	/**
	 * Set true when a slide-in ends, and set false as soon as an animated hide of a visible or
	 * sliding-in banner starts.
	 */
	private boolean                   isVisible = false;
	/**
	 * Created on the first layout pass, and only when haveAnimation is true; clearWithDuration
	 * uses it to tell a pending slide-in from no slide-in.
	 */
	private TranslateAnimation        translationShow = null;
	private boolean                   haveAnimation = true;
	
	/**
	 * Measured label height in pixels, raised to at least 8.4% of the screen height.
	 */
	private int                       heightNotification;
	private int                       widthNotification;
	
	private Activity                  activity;
	private RelativeLayout            notificationLayout;
	private RelativeLayout            notificationView;
	private TextView                  notificationLabel;
	
	
	/**
	 * Constructor for custom notification
	 * @param activity : Mandatory, activity current
	 */
	public CustomNotification(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Constructor for custom notification
	 * @param activity : Mandatory, activity current
	 * @param notificationText : Mandatory, notification text, [1-n]
	 */
	public CustomNotification(Activity activity, String notificationText) {
		this.activity = activity;
		this.setText(notificationText);
	}
	
	/**
	 * Constructor for custom notification
	 * @param activity : Mandatory, activity current
	 * @param notificationText : Mandatory, notification text, [1-n]
	 * @param notificationDuration : Mandatory, notification time, [1-n]
	 */
	public CustomNotification(Activity activity, String notificationText, int notificationDuration) {
		this.activity = activity;
		this.setText(notificationText);
		this.setDuration(notificationDuration);
	}

	
	/**
	 * Remove current notification
	 */
	public static void clear() {
		if (customNotification != null) {
			clearWithDuration(0);
		}
	}
	

	/**
	 * Remove current notification without animation
	 */
	public static void clearWithoutAnimation() {
		// Keeps the slide-up but shortens it to 1 ms.
		clearWithDuration(0, false);
	}
	
	
	/**
	 * Remove current notification to a delay
	 * @param delay : Mandatory, is a notification delay, [1-n]
	 */
	public static void clearWithDuration(int delay) {		
		clearWithDuration(delay, true);
	}
	
	/**
	 * Remove a notification after a delay without animation
	 * @param delay : Mandatory, is a notification delay, [1-n]
	 */
	public static void clearAfterDelayWithoutAnimation(int delay) {		
		clearWithDuration(delay, false);
	}
	
	public static void clearWithDuration(int timeToAppear, boolean animation) {
		// timeToAppear is the wait before the hide starts; the slide-up then lasts 1000 ms, or 1
		// ms without animation.
		final int durationDisappearNotification  = animation ? 1000 : 1;
		final int durationNotification = durationDisappearNotification;
		// The notification being hidden: a newer one shown meanwhile is left to its own clear.
		final CustomNotification notification = customNotification;
		
		if (customNotification != null) {
			if (customNotification.isVisible()) {
				// Slides the layout up by its own measured height; fillAfter holds it off-screen
				// until its views are removed at the end.
				TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -customNotification.getHeight());
				trans.setDuration(durationNotification);
				trans.setStartOffset(timeToAppear);
				trans.setFillAfter(true);
				trans.setAnimationListener(new Animation.AnimationListener() {
				        
				        @Override
				        public void onAnimationStart(Animation animation) {
				        }
				        
				        @Override
				        public void onAnimationRepeat(Animation animation) {
				        }
				        
				        @Override
				        public void onAnimationEnd(Animation animation) {							
							notification.getNotificationLayout().removeAllViews();
							if (customNotification == notification) customNotification = null;
				        }
				    });
				customNotification.getNotificationLayout().startAnimation(trans);
				// Marked hidden at once, so hasNotification reports false during the slide-up.
				customNotification.setVisible(false);
			}
			else if (customNotification.getTranslationShow() != null) {
				// Slide-in still running: setAnimationListener replaces the listener set in show,
				// so its automatic hide does not run, and the slide-up starts from this listener
				// once the slide-in ends.
				customNotification.getTranslationShow().setAnimationListener(new Animation.AnimationListener() {
				        
				        @Override
				        public void onAnimationStart(Animation animation) {
				        }
				        
				        @Override
				        public void onAnimationRepeat(Animation animation) {
				        }
				        
				        @Override
				        public void onAnimationEnd(Animation animation) {
				    		TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -notification.getHeight());
				    		trans.setDuration(durationNotification);
				    		trans.setStartOffset(timeToAppear);
				    		trans.setFillAfter(true);
				    		trans.setAnimationListener(new Animation.AnimationListener() {
				    	        
				    	        @Override
				    	        public void onAnimationStart(Animation animation) {
				    	        }
				    	        
				    	        @Override
				    	        public void onAnimationRepeat(Animation animation) {
				    	        }
				    	        
				    	        @Override
				    	        public void onAnimationEnd(Animation animation) {						
									notification.getNotificationLayout().removeAllViews();
									if (customNotification == notification) customNotification = null;
				    	        }
				    	    });
				    		notification.getNotificationLayout().startAnimation(trans);
				    		notification.setVisible(false);
				        }
				    });
			}
			else {
				// With no delay the views are removed immediately, and the static reference is
				// released with them.
				if (timeToAppear == 0) {
					customNotification.getNotificationLayout().removeAllViews();
					customNotification = null;
				}
				else {
					// With a delay, and neither visible nor sliding in, as when show has not yet
					// laid out or ran without animation: wait for a layout pass, slide in over
					// 1000 ms, then slide out.
					ViewTreeObserver vto = customNotification.getNotificationLayout().getViewTreeObserver(); 
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			            @Override 
			            public void onGlobalLayout() { 
			            	// Falls back to the label height when the banner was never measured.
			            	int hN = notification.getHeight()==0 ? notification.getNotificationLabel().getHeight(): notification.getHeight();
			            	final int heightNotification = hN;
		    				TranslateAnimation trans = new TranslateAnimation(0, 0, -heightNotification, 0);
			            	trans.setDuration(1000);
			            	trans.setStartOffset(0);
			            	trans.setFillAfter(true);
							trans.setAnimationListener(new Animation.AnimationListener() {
							        
					            @Override
					            public void onAnimationStart(Animation animation) {
					            }
					            
					            @Override
					            public void onAnimationRepeat(Animation animation) {
					            }
					            
					            @Override
					            public void onAnimationEnd(Animation animation) {
									notification.setVisible(true);
									TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -heightNotification);
									trans.setDuration(durationNotification);
									// Counted from the end of the slide-in: a delay of 3000 ms
									// starts the slide-out 4000 ms later.
									trans.setStartOffset((timeToAppear+1000));
									trans.setFillAfter(true);
									trans.setAnimationListener(new Animation.AnimationListener() {
									        
								        @Override
								        public void onAnimationStart(Animation animation) {
								        }
								        
								        @Override
								        public void onAnimationRepeat(Animation animation) {
								        }
								        
								        @Override
								        public void onAnimationEnd(Animation animation) {
											notification.getNotificationLayout().removeAllViews();
											if (customNotification == notification) customNotification = null;
								        }
								    });
									notification.getNotificationLayout().startAnimation(trans);
					            }
					        });
							notification.getNotificationLayout().startAnimation(trans);
							U.removeGlobalLayoutListener(this, notification.getNotificationLayout());
			            } 
					});
				}
			}
		}
	}
	
	
	/*
	 * ----------------------------------------------------------------------
	 * 
	 * 					GET/SET - SECTION
	 * 
	 * ----------------------------------------------------------------------
	 */
	
	/**
	 * have a notification ?
	 * @return Boolean value
	 */
	public static boolean hasNotification() {
		// False while a banner is still sliding in, as isVisible is set only when that ends.
		return customNotification != null && customNotification.isVisible ? true : false;
	}
	
	/**
	 * Get Text notification
	 * @return String value
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Set Text notification
	 * @param value : Mandatory, is a string text, [-]
	 */
	public void setText(String value) {
		text = value;
	}
	
	/**
	 * Get delay notification
	 * @return Integer value, in milliseconds
	 */
	public int getDuration() {
		return duration;
	}
	
	/**
	 * Set duration notification
	 * @param value : Mandatory, is a integer time, [-]
	 */
	public void setDuration(int value) {
		duration = value;
	}
	
	/**
	 * Get height notification
	 * @return Integer value, in pixels
	 */
	public int getHeight() {
		return heightNotification;
	}
	
	/**
	 * Get width notification
	 * @return Integer value, in pixels
	 */
	public int getWidth() {
		return widthNotification;
	}
	
	/**
	 * Get notificationLayout
	 * @return RelativeLayout value
	 */
	public RelativeLayout getNotificationLayout() {
		return notificationLayout;
	}
	
	/**
	 * Get notificationLabel
	 * @return TextView value
	 */
	public TextView getNotificationLabel() {
		return notificationLabel;
	}
	
	/**
	 * notification is visible ?
	 * @return true / false
	 */
	public boolean isVisible() {
		return this.isVisible;
	}
	
	/**
	 * Set notification visible
	 * @param bool : Mandatory, visibility state
	 */
	public void setVisible(boolean bool) {
		this.isVisible = bool;
	}
	
	/**
	 * Get Current Activity
	 * @return Activity value
	 */
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Get transition show
	 * @return TranslateAnimation value
	 */
	public TranslateAnimation getTranslationShow() {
		return translationShow;
	}
	
	/**
	 * Get statut animation
	 * @return true or false
	 */
	public boolean isAnimate() {
		return haveAnimation;
	}
	
	/**
	 * Set animation
	 * @param value : Mandatory, has a boolean, [false-true]
	 */
	public void setHaveAnimation(boolean value) {
		haveAnimation = value;
	}

	/**
	 * Show notification for a moment
	 * @param timeToAppear : Mandatory, has a delay, [1-n]
	 */
	public void showWithDuration(int timeToAppear) {
		// The value becomes the automatic-hide delay applied once the slide-in ends.
		this.setDuration(timeToAppear);
		show();
	}
	
	/**
	 * Show notification
	 */
	@SuppressLint("InflateParams")
	public void show() {
		// A banner already showing the same text is kept and this call does nothing, not even
		// applying this duration.
		if (customNotification == null || !customNotification.getNotificationLabel().getText().equals(text)) {
			// Any earlier banner is removed at once, without its slide-up.
			removeNotification();
			
			notificationLayout = (RelativeLayout) ((LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_notification, null);
			notificationView = (RelativeLayout) notificationLayout.findViewById(R.id.notification_view);
			notificationView.setBackgroundResource(R.drawable.tuto_notif);
			
			notificationLabel = (TextView) notificationView.findViewById(R.id.notification_label);
			Typeface tf = U.getFontPacifico(activity);
    		notificationLabel.setTypeface(tf);
			// The title dimension in pixels divided by density gives density-independent units,
			// applied as sp: 48 px at density 2 gives 24.
			notificationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (activity.getResources().getDimension(R.dimen.title) / activity.getResources().getDisplayMetrics().density));
			notificationLabel.setText(text);
			
			// 7% of the screen height plus 20%: 1920 px gives 134.4 and a minimum box height of
			// 161.28.
			float heightMenu = (activity.getResources().getDisplayMetrics().heightPixels * 7)/100;
			float menuHeight = heightMenu + (heightMenu * 0.2f);
			
			// Sized to the full screen so the banner lays out over the activity's existing
			// content.
			activity.addContentView(	//Add layout in activity										
										notificationLayout, 
										new  ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels)
									);
			// Registered before layout, so for a new banner a clear arriving before the first
			// layout pass finds translationShow null and takes the last branch.
			customNotification = this;
			
			ViewTreeObserver vto = notificationLayout.getViewTreeObserver(); 
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	            @Override 
	            public void onGlobalLayout() { 
		        	// Label size is known only after this first layout pass.
		        	heightNotification = notificationLabel.getHeight();
		        	widthNotification = notificationLabel.getWidth();
		        	
		        	U.log("Taille notification : ("+widthNotification+", "+heightNotification+")");
		        	
		        	int diff = 0;
		        	
		        	// A short label is stretched to the minimum height and diff records the gap:
		        	// label 100 with minimum 161.28 gives diff 61 and height 161.
		        	if (heightNotification < menuHeight) {
		        		diff = (int) (menuHeight - heightNotification);
		        		heightNotification = (int) menuHeight;
		        	}
		        	
		        	V lb = new V();
		        	
		        	if (diff > 0) {
						lb.setSize(widthNotification, heightNotification);
		        	}
		        	else {
		        		// A label already tall enough gets a box 20% taller: 200 gives 240.
		        		lb.setSize(widthNotification, (heightNotification + (heightNotification * 0.2f)));
		        	}
					
					lb.set(notificationView);
					notificationView.requestLayout();
					
					lb.set(notificationLayout);
					notificationLayout.requestLayout();					
					
					//LAYOUT LABEL
		        	
		        	if (diff > 0) {
        				// Moves the label down by half the gap less a tenth of the box: height 161
        				// and diff 61 give -16.1 + 30 = 13.9, as diff/2 is integer division.
        				lb.setMarginTop(-(heightNotification * 0.1f)+(diff/2));
		        	}
		        	else {
        				lb.setMarginTop(0);
		        	}
					lb.set(notificationLabel);
					
					if (haveAnimation) {
						translationShow = new TranslateAnimation(0, 0, -heightNotification, 0);
						translationShow.setDuration(1000);
						translationShow.setFillAfter(true);
						translationShow.setAnimationListener(new Animation.AnimationListener() {
						        
						        @Override
						        public void onAnimationStart(Animation animation) {
						        }
						        
						        @Override
						        public void onAnimationRepeat(Animation animation) {
						        }
						        
						        @Override
						        public void onAnimationEnd(Animation animation) {
									// Visible only now that the banner is fully down; a positive
									// duration then starts the animated hide after that many
									// milliseconds.
									setVisible(true);
									
									if (duration > 0) {
										clearWithDuration(duration);
									}
						        }
						    });
						notificationLayout.startAnimation(translationShow);
					}
					else {
						// Without a slide-in, isVisible stays false and translationShow null, so
						// this hide takes the last branch of clearWithDuration: a 1000 ms
						// slide-in, then a 1 ms slide-out since isAnimate() is false here.
						if (duration > 0) {
							clearWithDuration(duration, isAnimate());	
						}
					}
					
					U.removeGlobalLayoutListener(this, notificationLayout);
	            } 
	        });
		}
	}


	/**
	 * Clear current custom notification
	 */
	private void removeNotification() {
		// Removes the current banner's views at once and drops the static reference, with no
		// animation or listener.
		if (customNotification != null) {
			customNotification.getNotificationLayout().removeAllViews();
			customNotification = null;
		}
	}
}
