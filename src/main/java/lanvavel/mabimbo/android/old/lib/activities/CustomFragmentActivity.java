/*
 * Base activity that the app's screens extend. On create it fixes the window to fullscreen
 * landscape, sets up analytics and picks an image quality from screen density, width and
 * connection. launch wraps the subclass layout in a shared frame with a toolbar, a side-menu
 * drawer, a group of floating buttons and a loading overlay. Subclasses set layout, call launch
 * and put their screen work in resume, which onResume and reload call. Navigation goes through
 * goToActivity and goBack, which ask for confirmation while hasSaveView is false. The floating
 * group slides in and out through fabShow and fabHide, which share isTranslate, isFabVisible and
 * waitToShowWithTime.
 */
package lanvavel.mabimbo.android.old.lib.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.MabimboApplication;
import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.BugReportActivity;
import lanvavel.mabimbo.android.activities.FAQActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.ObjectiveActivity;
import lanvavel.mabimbo.android.activities.OptionActivity;
import lanvavel.mabimbo.android.adapters.MenuAdapter;
import lanvavel.mabimbo.android.adapters.MenuPopupAdapter;
import lanvavel.mabimbo.android.fragments.dialog.InfoModuleFragment;
import lanvavel.mabimbo.android.fragments.dialog.MenuPopupFragment;
import lanvavel.mabimbo.android.fragments.dialog.OptionBackFragment;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.fragments.dialog.RegistrationFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment;
import lanvavel.mabimbo.android.fragments.dialog.bank.BankFragment;
import lanvavel.mabimbo.android.helpers.Connectivity;
import lanvavel.mabimbo.android.helpers.History;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.helpers.image.ImageLoad;
import lanvavel.mabimbo.android.models.ApplicationModel;
import lanvavel.mabimbo.android.models.BimboModel;
import lanvavel.mabimbo.android.models.ConnectionModel;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Menu;
import lanvavel.mabimbo.android.models.Entities.MenuPopup;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.models.HomeModel;
import lanvavel.mabimbo.android.models.InfoModuleModel;
import lanvavel.mabimbo.android.old.activities.connexion.BimboChooseActivity;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.view.UI;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
  * Class for centralize methods
  */
public class CustomFragmentActivity extends AppCompatActivity implements MenuAdapter.OnMenuAdapterListener, ApplicationModel.OnApplicationModel, MenuPopupAdapter.OnMenuPopupAdapterListener, RegistrationFragment.OnRegistrationFragmentListener, ConnectionModel.OnConnectionModelListener, PopupFragment.OnPopupFragmentListener {
	
	/** 
	  * Current view id
	  * 
	  */
	public Integer layout;
	/** 
	  * Current view
	  * 
	  */
	public RelativeLayout activityView;
	/** 
	  * Main view
	  * 
	  */
	public RelativeLayout masterView;
	/** 
	  * Saved states, cleared on disconnection
	  * 
	  */
	public static Map<String, Parcelable> state = new HashMap<>();
	/** 
	  * Current Activity Width
	  * 
	  */
	public float activityWidth;
	/** 
	  * Current Activity Height
	  * 
	  */
	public float activityHeight;
	/** 
	  * Raw X of the last touch down, used for swipe detection
	  * 
	  */
	protected float lastTouchEventDownX;
	/** 
	  * Raw Y of the last touch down, used for swipe detection
	  * 
	  */
	protected float lastTouchEventDownY;
	/** 
	  * Transition on the next resume: 1 => default slide, 0 => alternate slide, 2 => none
	  * 
	  */
	public static int slideRightToLeft = 1;
	/** 
	  * Current bimbo
	  * 
	  */
	protected Bimbo bimbo;
	/** 
	  * Current trip destination
	  * 
	  */
	public Trip destinationManager;
	/**
	 * Model used for server requests
	 */
	public Model model;
	/** 
	  * Current custom popup
	  * 
	  */
	public CustomPopup popup;
	/** 
	  * Drawer holding the side menu
	  * 
	  */
	protected DrawerLayout drawerLayout;
	/** 
	  * Object to store activity variables
	  * 
	  */
	protected HashMap<String,Object> variables = new HashMap<>();
	/**
	 * Group of floating buttons
     */
	protected LinearLayout fab;
	public UI ui;
	/**
	 * Tutorial of the activity, if any
     */
	protected Tutorial tuto;
	/**
	 * When false, leaving the activity asks for a confirmation
	 */
	private boolean hasSaveView = true;
	/**
	 * True when a bimbo activity is running
	 */
	public Boolean activityStarted = false;
	/**
	 * Analytics tracker
	 *
	 */
	protected Tracker mTracker;
	/**
	 * Animation fab button
	 *
	 */
	protected boolean isTranslate = false;
	/**
	 * Whether the floating group is shown or sliding in. fabShow only starts a short-delay show
	 * while this is false, and fabHide only slides the group out while it is true.
	 */
	private boolean isFabVisible = true;
	/**
	 * A pending show delay in ms, only ever set above 500, asked for while a translate animation
	 * was running. fabHide and the end of the hide animation replay it through fabShow; 0 means
	 * nothing is pending.
	 */
	private int waitToShowWithTime = 0;
	/**
	 * First visible list position seen on the previous scroll callback. The list scroll listeners
	 * compare it with the current position to tell the scroll direction.
	 */
	protected int mLastFirstVisibleItem;
	/**
	 * Latest show animation. fabHide keeps it so it can cancel the animation and drop its start
	 * offset.
	 */
	private TranslateAnimation animation;
	/**
	 * While true, onTouchEvent pairs touch downs with touch ups and fires the swipe callbacks.
	 */
	private boolean activeEventSwipe = false;
	/**
	 * Set by launch. When true, launch swaps the display metrics' width and height, and
	 * dispatchTouchEvent feeds swipe detection even without a side menu.
	 */
	private boolean isOldView = true;
	/**
	 * Root inflated from activity_main in launch. The setBackground overloads do nothing while it
	 * is still null.
	 */
	private View contentView;
	/**
	 * When true, launch sizes display from the window's height and width swapped, instead of from
	 * activityWidth and activityHeight.
	 */
	private boolean forceReverseWidthHeight = false;
	/**
	 * Shared navigation history. goBack restarts its last intent, and addHistory and
	 * addHistoryNull push entries onto it.
	 */
	private History history;
	/**
	 * Views whose on-screen area is left out of swipe detection in dispatchTouchEvent.
	 */
	private List<View> viewEventSwipeDisable;
	public Boolean fromPlane = false;
	public Boolean forumJustSendMessage = false;
	/**
	 * Game display size
	 *
	 */
	public DisplaySize display = new DisplaySize();
	/**
	 * Current Android DisplaySize
	 */
	public class DisplaySize {
		int width;
		public int height;
		public int getWidth () {
			return this.width;
		}
		public void setWidth (int width) {
			this.width = width;
		}
		public int getHeight () {
			return this.height;
		}
		public void setHeight (int height) {
			this.height = height;
		}
	}
	public Integer nbThreadsRun = 0;
    /**
     * Hides the toolbar and the side menu when true
     *
     */
    public Boolean fullScreen = false;
	/**
	 * Last scroll Y seen by the ScrollView listener used below API 23, whose callback doesn't pass
	 * the old value.
	 */
	private int oldScrollY = 0;
	/**
	 * Selects which progress bar onLoad shows. getProgressBarDeterminate sets it to false and
	 * onLoadFinish resets it to true.
	 */
	private boolean hasLoaderIndeterminate = true;
	/**
	 * While false, onLoadFinish leaves the loading overlay up. onPopupIsLoad sets it back to true
	 * and hides the overlay.
	 */
	public boolean mCanFinishLoad = true;
	private MenuAdapter menuAdapter;
	protected List<Menu> menuList;
	protected RecyclerView menuView;
	public ArrayList<CustomMap> toolbarButtons;
	private FrameLayout frameLayout;
	/**
	 * The four fixed entries that addGlobalMenu keeps at the end of the side menu, in the order
	 * spacer, help, settings, quit.
	 */
	private Menu menuFinish;
	private Menu menuHelp;
	private Menu menuNone;
	private Menu menuParameter;
	public ImageLoad image;
	/**
	 * Static. checkSession sets it when it starts a session reload, and from then on checkSession
	 * returns true whatever the session state.
	 */
	public static boolean forceReloadView = false;
	/**
	 * Kept so onClickMenu doesn't open a second menu popup while one is visible, and so goTo can
	 * dismiss it before opening the bank.
	 */
	private MenuPopupFragment menuPopupFragment;
	/**
	 * Bank dialog opened last. onActivityResult and onDestroy forward to its payment object.
	 */
	private BankFragment bankFragment;
	private RelativeLayout loadingPage;

	/**
	 * Info key used by the help entry of the side menu. An empty key makes that entry open the FAQ
	 * directly. onCreate resets it to "".
	 */
	protected String helpKey;
	/**
	 * Set when the help entry asks for infos, so that an empty answer falls back to opening the
	 * FAQ.
	 */
	private boolean isMenuHelp = false;

	@Override
    protected void onCreate (final Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set. It, the fullscreen
        // flag and the landscape lock are all applied ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);

        // Makes the hardware volume keys, which onKeyDown passes to the platform, control the
        // music stream used by playMusic.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		helpKey = "";

        // The tracker is only set up when the application is a MabimboApplication. Otherwise
        // mTracker stays null and onResume sends no screen hits.
        if (getApplication() instanceof MabimboApplication) {
			MabimboApplication application = (MabimboApplication) getApplication();
			mTracker = application.getDefaultTracker();
			mTracker.enableAutoActivityTracking(true);
			mTracker.enableExceptionReporting(true);
			mTracker.enableAdvertisingIdCollection(true);
		}

		// Built once here; onStart connects it and onStop disconnects it.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		String density = "EMPTY";
		// Density times 100, truncated. For example, density 1.5 gives 150, which maps to "hdpi".
		// A value that no case matches leaves "EMPTY". The label is only used in the log below.
		int dpi = (int) (getResources().getDisplayMetrics().density * 100);
		switch (dpi) {
			case 75:
				density = "ldpi";
				break;
			case 100:
				density = "mdpi";
				break;
			case 150:
				density = "hdpi";
				break;
			case 200:
				density = "xhdpi";
				break;
			case 300:
				density = "xxhdpi";
				break;
			case 400:
				density = "xxhdpi";
				break;
		}
        // Physical size in inches per axis is pixels divided by dots per inch, and the diagonal
        // comes from Pythagoras. It is only logged.
        float yInches= getResources().getDisplayMetrics().heightPixels/getResources().getDisplayMetrics().ydpi;
        float xInches= getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
		U.log("DENSITY : " + (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density) + " : " + density + " : " + diagonalInches);
		// From 200 up (density 2.0 or more) the quality is QHD, from 101 to 199 it is HD, and up
		// to 100 it is SD. For example, density 2.625 gives 262, which is QHD.
		if (dpi >= 200) {
			Image.QUALITY = Image.QHD;
		} else if (dpi > 100) {
			Image.QUALITY = Image.HD;
		} else {
			Image.QUALITY = Image.SD;
		}
		// QHD drops to HD on screens at most 600 dp wide. For example, 1080 px at density 3.0 is
		// 360 dp, so it becomes HD.
		if ((getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density) <= 600 && Image.QUALITY == Image.QHD) {
			Image.QUALITY = Image.HD;
		}
		// A saved quality preference overrides the computed one. The computed value is only the
		// fallback when nothing is stored.
		Image.QUALITY = getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).getInt(Image.QUALITY_KEY, Image.QUALITY);

		U.log("CONNECTIVITY : " + Connectivity.isConnectedFast(this));
		// Applied after the preference, so it wins over it. Outside Europe, on a slow connection
		// or on the dev site, quality is forced to SD.
		if (!Connectivity.isEurope(this) || !Connectivity.isConnectedFast(this) || Site.isSiteDev()) {
			Image.QUALITY = Image.SD;
		}
    }

	/** 
	  * Logs the use of memory
	  *
	  */
	public static void logHeap (final Class<?> clazz) {
        // Byte counts are divided by 1048576 (2^20) to give MB. For example, 52428800 bytes prints
        // as 50.00.
        Double allocated = Debug.getNativeHeapAllocatedSize() / ((double) 1048576);
        Double available = Debug.getNativeHeapSize() / 1048576.0;
        Double free = Debug.getNativeHeapFreeSize() / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
		U.log("MEMORY", "debug. =================================");
		U.log("MEMORY", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.asktingting.android.", "") + "]");
		// The runtime figures are divided as longs before the conversion to double, so they print
		// as whole MB with ".00", unlike the native-heap figures.
		U.log("MEMORY", "debug.memory: allocated: " + df.format((double) (Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format((double) (Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format((double) (Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
	}

	/** 
	  * Manage the animation buttons
	  *
	  */
	public static void buttonEffect (final View button) {
	    // Each touch event tints the view and schedules the tint's removal 400 ms later, so the
	    // effect lasts a fixed time rather than until release. Returning false lets normal click
	    // handling run.
	    if (button != null) {
		    button.setOnTouchListener(new View.OnTouchListener() {
           	
           	@SuppressLint("ClickableViewAccessibility")
			@Override public boolean onTouch (View v, MotionEvent event) {
                   // Only ACTION_DOWN applies the tint. Other actions skip straight to the
                   // scheduled clear.
                   switch (event.getAction()) {
                   case MotionEvent.ACTION_DOWN: {
                   	// For image views the image drawable is tinted, falling back to the background
                   	// when there is no image. Other views tint their background, and a missing
                   	// background is caught.
                   	if (v instanceof ImageView) {
                   		if (((ImageView) v).getDrawable() != null) {
                   			((ImageView) v).getDrawable().setColorFilter(0xccc54e78, PorterDuff.Mode.SRC_ATOP);
                   		} else if (v.getBackground() != null) {
                   			v.getBackground().setColorFilter(0xccc54e78, PorterDuff.Mode.SRC_ATOP);
                   		}
                   	} else if (v instanceof ImageButton) {
                   		if (((ImageButton) v).getDrawable() != null) {
                   			((ImageButton) v).getDrawable().setColorFilter(0xccc54e78, PorterDuff.Mode.SRC_ATOP);
                   		} else if (v.getBackground() != null) {
                   			v.getBackground().setColorFilter(0xccc54e78, PorterDuff.Mode.SRC_ATOP);
                   		}
                   	} else {
                   		try {
							v.getBackground().setColorFilter(0xccc54e78, PorterDuff.Mode.SRC_ATOP);
                       } catch (NullPointerException e) {
							e.printStackTrace();
                       }
                   	}
                   	v.invalidate();
                       break;
                   }
                   }
                   // Posted after every event, not only the down, so moves and ups also schedule a
                   // clear. The clear picks the drawable the same way the tint did.
                   U.postAction(new Runnable() {

                       @Override public void run () {
                       	if (v instanceof ImageView) {
                       		if (((ImageView) v).getDrawable() != null) {
                       			((ImageView) v).getDrawable().clearColorFilter();
                       		} else if (v.getBackground() != null) {
                       			v.getBackground().clearColorFilter();
                       		}
                       	} else if (v instanceof ImageButton) {
                       		if (((ImageButton) v).getDrawable() != null) {
                       			((ImageButton) v).getDrawable().clearColorFilter();
                       		} else if (v.getBackground() != null) {
                       			v.getBackground().clearColorFilter();
                       		}
                       	} else if (v != null && v.getBackground() != null) {
                       		v.getBackground().clearColorFilter();
                       	}
                       	v.invalidate();
                       }

                   }, 400);
                   return false;
               }
           });
       }
    }

	@Override
    protected void onResume () {
        super.onResume();
        // The screen name is the runtime subclass's simple name, so each screen is reported
        // separately.
        if (mTracker != null) {
			CustomFragmentActivity.this.mTracker.setScreenName(this.getClass().getSimpleName());
			CustomFragmentActivity.this.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

		// 0 plays the alternate slide pair once and 2 skips the transition once; both then reset
		// the flag to 1 for later resumes.
		if (CustomFragmentActivity.slideRightToLeft == 1) {
	        overridePendingTransition(R.anim.slideright, R.anim.slideleft);
		} else if (CustomFragmentActivity.slideRightToLeft == 0) {
	        overridePendingTransition(R.anim.slideright2, R.anim.slideleft2);
	        CustomFragmentActivity.slideRightToLeft = 1;
        } else if (CustomFragmentActivity.slideRightToLeft == 2) {
			CustomFragmentActivity.slideRightToLeft = 1;
		}

		// The singletons are read again on every resume, so changes made by other screens are
		// picked up.
		history = History.getInstance();
		bimbo 	= Bimbo.Companion.getInstance();
        image	= Image.with(this);
		destinationManager = Trip.getInstance();

		// Destination ids 1 to 5 each select a themed style. Any other id keeps the current theme.
		switch (bimbo.getDestId()) {
			case 1: {
				this.setTheme(R.style.app_theme_kenya);
				break;
			}
			case 2: {
				this.setTheme(R.style.app_theme_halloween);
				break;
			}
			case 3: {
				this.setTheme(R.style.app_theme_chrismas);
				break;
			}
			case 4: {
				this.setTheme(R.style.app_theme_chine);
				break;
			}
			case 5: {
				this.setTheme(R.style.app_theme_steampunk);
				break;
			}
			default: {
				break;
			}
		}

		// Looked up again in the current content, so it is null until a layout containing the
		// group has been set.
		this.fab = ((LinearLayout) this.findViewById(R.id.btn_group_left_top));

		// When the layout has a floating back button, it is wired to goBack.
		ImageButton fabBack = ((ImageButton) this.findViewById(R.id.fab_back_id));
		if (fabBack != null) {
			fabBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomFragmentActivity.this.goBack();
				}
			});
		}
        // Finishing activities skip the subclass resume. Any exception thrown by resume opens the
        // bug report dialog instead of propagating.
        try {
            if (this.isFinishing()) {
                return;
            }
			resume();
        } catch (final Exception e) {
			reportBug(e, null);
        }

		this.fabShow();

		// Styles every child of the group except the last. A RelativeLayout child, the wrapper
		// that addFabButton inserts, gets its first child styled. The menu button is then styled
		// on its own.
		if (this.fab != null) {
			if (this.fab.getChildCount() > 1) {
                for (int i = 0; i < this.fab.getChildCount() - 1; i++) {
                    if (this.fab.getChildAt(i) instanceof ImageButton) {
                        this.destinationManager.setButtonStyle(this.fab.getChildAt(i));
                    } else if (this.fab.getChildAt(i) instanceof RelativeLayout) {
						this.destinationManager.setButtonStyle(((ViewGroup) this.fab.getChildAt(i)).getChildAt(0));
					}
                }
            }
			this.destinationManager.setButtonStyle(this.fab.findViewById(R.id.fab_menu_id));
		}

		// While a tutorial runs, the floating menu button is disabled.
		if (Tutorial.hasTuto(this)) {
			this.disableMenuButton();
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bank payment gets the result first. The default handling only runs when there is no
		// bank dialog or payment, or when the payment doesn't handle the result.
		if (this.bankFragment == null || this.bankFragment.getPayment() == null || !this.bankFragment.getPayment().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// isInteractive exists from API 20; isScreenOn is used below that.
		boolean screenOn = (Build.VERSION.SDK_INT >= 20 && powerManager.isInteractive()) || (Build.VERSION.SDK_INT < 20 && powerManager.isScreenOn());
        // Re-running onResume here also re-runs the subclass resume, with its analytics hit and
        // transition logic.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && screenOn) {
			// refresh
			onResume();
		}
	}

	/**
	 * Called on resume and on reload, overridden by the activities
	 */
    protected void resume() {}
	
	/**
	 * Re-runs only the subclass resume, without the theme, floating-button and analytics setup
	 * that onResume also does.
	 */
	public void reload () {
        if (!this.isFinishing()) {
            resume();
		}
	}
	
	/** 
	  * Prints the error and offers to e-mail a bug report; cancelling goes back
	  * 
	  * @param e the error
	  * 
	  */
	public void reportBug (final Exception e, final CustomMap response) {
		// With setCancelable(false) the dialog closes only through its two buttons. response may
		// be null.
		e.printStackTrace();
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.BUG_TITLE))
				.setMessage(getString(R.string.BUG_DESCRIPTION))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.BUG_REPORT), new BugReportSendListener(this, e, response))
				.setNegativeButton(getString(R.string.ANNULER), new BugReportCancelListener(this))
				.show();
    }

	/**
	 * Dialog button handler that emails a bug report: device details, the exception's stack frames,
	 * the last request content and the server response.
	 */
	private static class BugReportSendListener implements DialogInterface.OnClickListener {

	    /**
	     * The activity supplies the device size, the bimbo fields, the last request content and
	     * the package info for the report.
	     */
	    final CustomFragmentActivity activity;
	    final Exception exception;
	    final CustomMap response;

	    BugReportSendListener(CustomFragmentActivity activity, Exception exception, CustomMap response) {
	        this.activity = activity;
	        this.exception = exception;
	        this.response = response;
	    }

	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	        // The body is the debug block and a blank line, then the stack frames one per line,
	        // then the request content and the response, each after two blank lines.
	        String description = "";
	        String debugInfo = "Debug-infos:";
	        debugInfo += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
	        debugInfo += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
	        debugInfo += "\n Device: " + android.os.Build.DEVICE;
	        debugInfo += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
	        U.getHeight(activity.getWindow());
	        debugInfo += "\n Resolution: " + U.getHeight(this.activity.getWindow()) + " / " + U.getWidth(this.activity.getWindow());
	        // The activity's toString, which names its class.
	        debugInfo += "\n Activity: " + activity;
	        // A null name or a zero id counts as unset and is left out of the report.
	        if (this.activity.bimbo.getName() != null)
	            debugInfo += "\n Bimbo name: " + this.activity.bimbo.getName();
	        if (this.activity.bimbo.getId() != 0)
	            debugInfo += "\n Bimbo id: " + this.activity.bimbo.getId();
	        if (this.activity.bimbo.getUserId() != 0)
	            debugInfo += "\n User id: " + this.activity.bimbo.getUserId();
	        // If the package lookup fails, only the version line is dropped and the report is still
	        // built.
	        try {
	            debugInfo += "\n Version: " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
	        } catch (PackageManager.NameNotFoundException e1) {
	            e1.printStackTrace();
	        }
	        description += debugInfo + "\n\n";
	        // Only the stack frames go in the body; the exception's toString() goes in the subject
	        // instead.
	        StackTraceElement[] stack = exception.getStackTrace();
	        for (StackTraceElement stackElement : stack) {
	            description += stackElement + "\n";
	        }
	        if (this.activity.model != null)
	            description += "\n\n\n" + this.activity.model.getRequestContent();
	        // This is string concatenation, so a null response shows up as "null".
	        description += "\n\n\n" + response;

	        // ACTION_SEND with the extras below goes through a chooser, so the user picks the app
	        // that sends it.
	        Intent i = new Intent(Intent.ACTION_SEND);
	        // The RFC 822 MIME type steers the chooser towards email apps.
	        i.setType("message/rfc822");
	        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
	        // If this lookup fails, the intent is sent without a subject.
	        try {
	            // The subject has the form [<version name>][<Global.LANGUAGE>] <exception
	            // toString>.
	            i.putExtra(Intent.EXTRA_SUBJECT, "[" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + "][" + Global.LANGUAGE + "] " + exception.toString());
	        } catch (PackageManager.NameNotFoundException e1) {
	            e1.printStackTrace();
	        }
	        i.putExtra(Intent.EXTRA_TEXT, description);
	        // When no app can handle the intent, nothing is sent and no message is shown.
	        try {
	            activity.startActivity(Intent.createChooser(i, activity.getString(R.string.BUG_DESCRIPTION2)));
	        } catch (ActivityNotFoundException ex) {

	        }
	    }
	}

	/**
	 * Cancel button of the bug dialog. It keeps the activity so it can navigate back through
	 * goBack, which may itself ask for confirmation when changes are unsaved.
	 */
	private static class BugReportCancelListener implements DialogInterface.OnClickListener {

	    final CustomFragmentActivity activity;

	    BugReportCancelListener(CustomFragmentActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	        // Navigates back first, then cancels, which also runs any cancel listener set on the
	        // dialog.
	        activity.goBack();
	        dialog.cancel();
	    }
	}

	/**
	 * Returns whether the activity uses the old view
	 *
	 * @return boolean
	 */
	public boolean isOldView() {
		return this.isOldView;
	}

	/** 
	  * Build The Activity with the default options
	  * 
	  */
	public void launch () {
		// Same as launch(false, true): not landscape, old view.
		this.launch(false);
	}

	public void launch (final boolean isLandscape) {
		this.launch(isLandscape, true);
	}

    /** 
	  * Build The Activity
	  * 
	  */
	@SuppressLint("InflateParams")
	public void launch (final boolean isLandscape, final boolean isOldView) {
		// URLs are initialised before any model or image work in the screen uses them.
		Global.initUrl();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.isOldView = isOldView;

		// A Tutorial object only exists while a tutorial is active; otherwise tuto stays null.
		if (Tutorial.hasTuto(this)) {
			this.tuto = new Tutorial();
		}

		if (this.bimbo == null) {
			this.bimbo = Bimbo.Companion.getInstance();
		}

		// A banned bimbo is sent home from every screen except one whose simple class name is
		// "BimboActivity". The test is on the name only.
		if (this.bimbo.isBan() && !this.getClass().getSimpleName().equals("BimboActivity")) {
			this.goToActivity(this, HomeActivity.class, null, true);
		}
		// The subclass layout id must inflate to a RelativeLayout. An InflateException sends the
		// user to ConnexionActivity and stops launch.
		try {
			this.activityView = (RelativeLayout) LayoutInflater.from(this).inflate(this.layout, null);
		} catch (final InflateException e) {
			goToActivity(this, ConnexionActivity.class);
			return;
		}
		Display displaySize = this.getWindowManager().getDefaultDisplay();
		// With the old view, width and height are swapped. For example, metrics of 1920x1080 give
		// activityWidth 1080 and activityHeight 1920.
		if (isOldView) {
			this.activityWidth = this.getResources().getDisplayMetrics().heightPixels;
			this.activityHeight = this.getResources().getDisplayMetrics().widthPixels;
		} else {
	 		this.activityWidth = this.getResources().getDisplayMetrics().widthPixels;
			this.activityHeight = this.getResources().getDisplayMetrics().heightPixels;
		}
		// display normally copies the activity size truncated to int. The forced case takes the
		// window's height as width and its width as height.
		if (this.forceReverseWidthHeight) {
			this.display.setWidth(U.getHeight(displaySize));
			this.display.setHeight(U.getWidth(displaySize));
		} else {
			this.display.setWidth((int) this.activityWidth);
			this.display.setHeight((int) this.activityHeight);
		}
  	    LinearLayout mainView = new LinearLayout(this);
		mainView.setOrientation(LinearLayout.VERTICAL);
	 	LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainView.setLayoutParams(linearParams);
        // activityView is only added to mainView when fullScreen or isLandscape is true; in the
        // other case mainView stays empty here.
        if (fullScreen || isLandscape) {
			mainView.addView(this.activityView);
        }
		// masterView holds mainView and is placed inside the layout_child frame of activity_main
		// below.
		this.masterView = new RelativeLayout(this);
		this.masterView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.masterView.addView(mainView);

		// The parent is passed so layout params resolve, but the view is not attached;
		// setContentView attaches it.
		this.contentView = LayoutInflater.from(this).inflate(R.layout.activity_main, this.masterView, false);
		// activity_main also holds the new stack's floating buttons and side menu: this stack shows only its own
		this.contentView.findViewById(R.id.fab).setVisibility(View.GONE);
		((ViewGroup) this.contentView.findViewById(R.id.drawer_layout)).removeView(this.contentView.findViewById(R.id.drawer_left));
        // Both branches wire the same views. The non-landscape branch also hides the floating
        // group and the toolbar.
        if (isLandscape) {
			this.fab = (LinearLayout) this.contentView.findViewById(R.id.btn_group_left_top);
			this.frameLayout = (FrameLayout) this.contentView.findViewById(R.id.layout_child);
			this.frameLayout.removeAllViews();
			this.frameLayout.addView(this.masterView);
			this.setContentView(this.contentView);
			this.loadToolbar();
        } else {
			this.fab = (LinearLayout) this.contentView.findViewById(R.id.btn_group_left_top);
			this.frameLayout = (FrameLayout) this.contentView.findViewById(R.id.layout_child);
			this.frameLayout.removeAllViews();
			this.frameLayout.addView(this.masterView);
			this.setContentView(this.contentView);
			this.loadToolbar();
			this.fab.setVisibility(View.GONE);
			this.findViewById(lanvavel.payment.R.id.toolbar).setVisibility(View.GONE);
        }
		// The activity background comes from the current trip's drawable.
		U.setBackground(this.contentView, U.getDrawable(this, Trip.getInstance().getBackgroundDrawable()));
		// Appends the fixed help, settings and quit entries to the menu that loadToolbar just
		// created.
		addGlobalMenu();
    }
	
	@Override
    public boolean dispatchTouchEvent (MotionEvent ev) {
		// Swipe detection runs only when a side menu exists or the old view is used. Touches
		// inside a visible excluded view, or while the menu has focus, skip onTouchEvent. Every
		// event still reaches super.
		if (this.menuView != null || this.isOldView) {
			if (this.viewEventSwipeDisable != null) {
				for (View view : this.viewEventSwipeDisable) {
					if (view.getVisibility() == View.VISIBLE) {
						Rect outRect = new Rect();
						view.getGlobalVisibleRect(outRect);
						if (outRect.contains((int)ev.getX(), (int)ev.getY())) {
							return super.dispatchTouchEvent(ev);
						}
					}
				}
			}
			if (this.menuView != null && this.menuView.hasFocus()) {
				return super.dispatchTouchEvent(ev);
			}

			// Calling onTouchEvent directly lets swipes be seen even when a child view consumes
			// the touch.
			onTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Opens objectives and finishes this activity.
	 */
	public void onClickMission (View view) {
		this.goToActivity(CustomFragmentActivity.this, ObjectiveActivity.class, null, true);
	}

	// =========================================
	// ============== MENU METHODS =============
	// =========================================
	
	/** 
	  * Change the background image of the activity
	  * 
	  */
	public void setBackground (int idImage) {
		// Does nothing before launch has inflated contentView. The image view is looked up in the
		// whole window.
		if (this.contentView != null) {
			((ImageView) this.findViewById(R.id.layout_background)).setImageResource(idImage);
		}
	}

	public void setBackground (final Drawable idImage) {
		if (this.contentView != null) {
			((ImageView) this.findViewById(R.id.layout_background)).setImageDrawable(idImage);
		}
	}

	/**
	 * Hide or show the side menu, the toolbar and the floating buttons
	 *
	 */
	public void hideMenu() {
		// Needs launch to have run, since menuView, the action bar and fab are used without null
		// checks.
		this.menuView.setVisibility(View.GONE);
		this.getSupportActionBar().hide();
		this.fab.setVisibility(View.GONE);
	}
	public void showMenu() {
		this.menuView.setVisibility(View.VISIBLE);
		this.getSupportActionBar().show();
		this.fab.setVisibility(View.VISIBLE);
	}

	/** 
	  * Load the toolbar and the side menu
	  * 
	  */
	private void loadToolbar() {
		// Needs the activity_main content set by launch, where R.id.slide is the side menu list.
		this.menuView = (RecyclerView) this.findViewById(R.id.slide);
		menuView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		// Starts empty. addMenu inserts entries at the top and addGlobalMenu appends the fixed
		// ones.
		this.menuList = new ArrayList<>();

		// Zero image, empty title and null action: a blank spacer row before the fixed entries.
		this.menuNone = new Menu(0, "", null);
		this.menuParameter = new Menu(R.drawable.picto_parameter, getString(R.string.MENU_PARAMS), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OptionBackFragment().show(CustomFragmentActivity.this.getSupportFragmentManager());
			}
		});
		// Clears the history, finishes and then ends the whole process.
		this.menuFinish = new Menu(R.drawable.picto_exit, getString(R.string.QUITTER), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomFragmentActivity.this.history.clear();
				CustomFragmentActivity.this.finish();
				System.exit(0);
			}
		});
		// Closes the drawer first. With a help key, it requests infos at version 0, which always
		// fetches, and flags isMenuHelp so an empty answer opens the FAQ.
		this.menuHelp = new Menu(R.drawable.picto_help_2, getString(R.string.MENU_HELP), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomFragmentActivity.this.drawerLayout.closeDrawer(CustomFragmentActivity.this.menuView);
				if (!CustomFragmentActivity.this.helpKey.isEmpty()) {
					CustomFragmentActivity.this.getInfoActivity(0, helpKey);
					CustomFragmentActivity.this.isMenuHelp = true;
				} else {
					CustomFragmentActivity.this.goToActivity(CustomFragmentActivity.this, FAQActivity.class);
				}
			}
		});

		// The adapter gets the same list. Later edits are passed on through setMenuList.
		this.menuAdapter = new MenuAdapter(this.menuList);
		this.menuView.setAdapter(this.menuAdapter);

		Toolbar toolbar = (Toolbar) this.findViewById(lanvavel.payment.R.id.toolbar);
        setSupportActionBar(toolbar);
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// The custom toolbar content, with the home and menu buttons and the counters that
		// updateToolbar fills, is added inside the toolbar.
		View customView = LayoutInflater.from(this).inflate(R.layout.toolbar_layout, this.masterView, false);
		toolbar.addView(customView);

		final ImageButton homeButton = (ImageButton) customView.findViewById(R.id.toolbar_up);

		this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Without fullScreen the up button toggles the drawer. With fullScreen the drawer is
		// locked closed and the menu and toolbar are hidden.
		if (!this.fullScreen) {

			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					if (CustomFragmentActivity.this.drawerLayout.isDrawerOpen(CustomFragmentActivity.this.menuView)) {
						CustomFragmentActivity.this.drawerLayout.closeDrawer(CustomFragmentActivity.this.menuView);
					} else {
						CustomFragmentActivity.this.drawerLayout.openDrawer(CustomFragmentActivity.this.menuView);
					}
				}
			});
		} else {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			this.menuView.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
		}

		// The home icon gets the press tint and goes to HomeActivity, finishing this one.
		final ImageView home = (ImageView) customView.findViewById(R.id.toolbar_home);
		CustomFragmentActivity.buttonEffect(home);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomFragmentActivity.this.goToActivity(CustomFragmentActivity.this, HomeActivity.class, null, true);
			}
		});

		// Fills the counters as soon as the toolbar exists.
		this.updateToolbar();
	}

	protected void setMenuActionAtPosition (final int atPosition, final Object action) {
		// The position indexes menuList, which ends with the four fixed entries. A position out of
		// range throws.
		this.menuList.get(atPosition).setAction(action);
		this.menuAdapter.setMenuList(this.menuList);
	}

	/**
	 * Remove entries of the side menu
	 *
	 */
	protected void removeMenu (int[] atPositions) {
		// The array is cloned so the caller's copy isn't reordered. Removal runs from the highest
		// index down so that earlier removals don't shift later ones; for example, {1,3} removes 3
		// and then 1.
		final int[] sortedPositions = atPositions.clone();
		Arrays.sort(sortedPositions);
		for (int i = sortedPositions.length - 1; i >= 0; i--) {
			this.menuList.remove(sortedPositions[i]);
		}
		this.menuAdapter.setMenuList(this.menuList);
	}

	protected void removeMenu (int atPosition) {
		// Only removes when at least four entries follow the position, which protects the fixed
		// tail. For example, with size 6, positions 0 and 1 are removed, while 2 (the spacer) is
		// refused.
		if (this.menuList.size() > atPosition + 4) {
			this.menuList.remove(atPosition);
			this.menuAdapter.setMenuList(this.menuList);
		}
	}
	
	protected void updateMenu (final int position, final int iconId, final int titleId) {
		// The entry is changed in place, then the adapter is handed the list again.
		Menu menu = this.menuList.get(position);
		menu.setImageId(iconId);
		menu.setTitle(getString(titleId));
		this.menuList.set(position, menu);
		this.menuAdapter.setMenuList(this.menuList);
	}
	
	protected void clearMenu () {
		// Empties the list, fixed entries included. The adapter isn't told here, and the next
		// addMenu re-appends the fixed four through addGlobalMenu.
		this.menuList.clear();
	}

	// =========================================
	// ============ EOF MENU METHODS ===========
	// =========================================
	
	/** 
	  * Check that the session is loaded, otherwise reload the bimbo
	  * 
	  */
	public boolean checkSession () {
		// Valid when the bimbo is loaded and no session reload or refresh is flagged, or once
		// forceReloadView is set. Otherwise it starts model request -2 and returns false, so model
		// must be set.
		boolean isValid = false;
		if ((bimbo.isLoad() && !Model.reloadingSession && !Model.refreshSession) || forceReloadView) {
			isValid = true;
		} else {
			Model.reloadingSession = false;
			forceReloadView = true;
			this.model.runThread(-2);
		}
		return isValid;
	}

	/** 
	  * Apply a white background filter to the view
	  *
	  */
	
	public void applyWhiteFilter (View v, final int padding) {
		applyWhiteFilter(v, padding, false);
	}

	/**
	 * Normal trip or whithoutDest gives whiteAlpha. Other trips except Kenya give whiteAlpha2.
	 * Kenya without the flag keeps its background. A ListView also gets light gray dividers that
	 * are padding pixels high.
	 */
	public void applyWhiteFilter (View v, final int padding, boolean whithoutDest) {
		if (v != null) {
			if (this.bimbo.getDestId() == Trip.TRIP_NORMAL || whithoutDest) {
				v.setBackgroundColor(U.getColor(this, R.color.whiteAlpha));
			} else if (this.bimbo.getDestId() != Trip.TRIP_KENYA) {
				v.setBackgroundColor(U.getColor(this, R.color.whiteAlpha2));
			}
			if (v instanceof ListView) {
				ColorDrawable sage = new ColorDrawable(U.getColor(this, R.color.lightGray));
				((ListView) v).setDivider(sage);
				((ListView) v).setDividerHeight(padding);
			}
		}
	}
	
	/** 
	  * Navigate back
	  *
	  */
	public void goBack () {
		final CustomMap params = new CustomMap();
		goBack(params);
	}
	
	/**
	 * While unsaved, it asks first. Confirming sets hasSaveView to true and calls goBack again, so
	 * the second pass navigates. An empty history or a null last intent clears the history and
	 * goes home.
	 */
	public void goBack (final CustomMap params) {
		if (!this.hasSaveView) {
			final SimpleOkCancelFragment popup = SimpleOkCancelFragment.getInstances(this.getString(R.string.QUITTER), this.getString(R.string.NO_SAVE));
			popup.setOnSimpleOkCancelFragmentListener(new SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener() {
				@Override
				public void onValidButton(SimpleOkCancelFragment fragment) {
					fragment.dismiss();
					CustomFragmentActivity.this.hasSaveView = true;
					CustomFragmentActivity.this.goBack(params);
				}

				@Override
				public void onCancelButton(SimpleOkCancelFragment fragment) {
					fragment.dismiss();
				}
			});
			popup.setPadding(true);
			popup.show(this.getSupportFragmentManager());
		} else {
			if (this.history == null) {
				this.history = History.getInstance();
			}
			if (this.history.isEmpty()) {
				this.history.clear();
				goToActivity(this, HomeActivity.class, params, true);
			} else {
				final Intent intent = this.history.getLastIntent();
				if (intent == null) {
					this.history.clear();
					goToActivity(this, HomeActivity.class, params, true);
				} else {
					// Each param is added as its toString string to the intent being restarted,
					// and this activity finishes.
					if (!params.isEmpty()) {
						for (final Map.Entry<String, Object> entry : params.entrySet()) {
							intent.putExtra(entry.getKey(), entry.getValue().toString());
						}
					}
					this.startActivity(intent);
					this.finish();
				}
			}
		}
	}

	/**
	 * Hide or show the floating buttons while the list scrolls
	 */
	protected void setFabManager (final RecyclerView recyclerView) {
		this.fabManager(recyclerView);
	}

	protected void setFabManager (final AbsListView listView) {
		this.fabManager(listView);
	}

	/**
	 * Needs a LinearLayoutManager, because of the cast. Nothing changes while a translate
	 * animation runs.
	 */
	protected void fabManager (final RecyclerView recyclerView) {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy) {
                int currentFirstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // When the first visible item didn't advance and isn't the top, only an upward
                // scroll of more than 1 px shows the group. Otherwise a scroll of more than 1 px
                // down hides it and more than 1 px up shows it. For example, going from 5 to 6
                // with dy 4 hides it.
                if (currentFirstVisibleItem <= CustomFragmentActivity.this.mLastFirstVisibleItem && currentFirstVisibleItem != 0) {
                    if (dy < -1 && !CustomFragmentActivity.this.isTranslate) {
                        CustomFragmentActivity.this.fabShow();
                    }
                } else if (dy > 1 && !CustomFragmentActivity.this.isTranslate) {
                    // we scroll down
                    CustomFragmentActivity.this.fabHide();
                } else if (dy < -1 && !CustomFragmentActivity.this.isTranslate) {
                    CustomFragmentActivity.this.fabShow();
                }
                // Stored on every callback, whatever the outcome.
                CustomFragmentActivity.this.mLastFirstVisibleItem = currentFirstVisibleItem;
            }
        });
	}

	/**
	 * True while the list is flinging, so a touch down during a fling doesn't reset xy.
	 */
	private boolean isCurrentScroll = false;
	/**
	 * Y of the last touch down accepted by the touch listener below; -1 before any.
	 */
	private float xy = -1;
	protected void fabManager (final AbsListView listView) {
		// For a grid the direction comes from the first visible position. When it grows the group
		// hides, and when it shrinks the group shows.
		if (listView instanceof GridView) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					U.log(listView.getVerticalScrollbarPosition());
					// Callbacks are ignored unless the view's id matches the list's id.
					if (view.getId() == listView.getId()) {
						final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
						if (currentFirstVisibleItem > CustomFragmentActivity.this.mLastFirstVisibleItem && !isTranslate) {
							CustomFragmentActivity.this.fabHide();
						} else if (currentFirstVisibleItem < CustomFragmentActivity.this.mLastFirstVisibleItem && !isTranslate) {
							CustomFragmentActivity.this.fabShow();
						}
						CustomFragmentActivity.this.mLastFirstVisibleItem = currentFirstVisibleItem;
					}
				}
			});
		} else {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					isCurrentScroll = scrollState == SCROLL_STATE_FLING;
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});

			// Other lists judge direction from finger movement against the recorded down Y. An
			// accepted down returns true, telling the platform the listener consumed it; every
			// other event returns false.
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean disableEvent = true;
					if (event.getAction() == MotionEvent.ACTION_DOWN && !isCurrentScroll) {
						xy = event.getY();
					} else {
						if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
							// Finger moving up hides the group and moving down shows it. For
							// example, a down at 500 and a move to 420 hides it.
							if (xy > event.getY()) {
								CustomFragmentActivity.this.fabHide();
							} else if (xy < event.getY()) {
								CustomFragmentActivity.this.fabShow();
							}
						}
						U.log(event.getY());
						disableEvent = false;
					}
					return disableEvent;
				}
			});
		}
	}

	@Override
	public void onTrimMemory (int level) {
        super.onTrimMemory(level);
		U.log("Trim memory", "Vide les resources non utilisées");
        // Runs finalization and garbage collection at every trim level, on top of the default
        // handling.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

	/**
	 * Button on ScrollView Animation
	 * 
	 * @param scroll
	 *            : ScrollView
	 */
	protected void setFabManager (final ScrollView scroll) {
		// Below API 23 the listener keeps its own previous Y in oldScrollY. From 23 the platform
		// passes the old value.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					int scrollY = Math.abs(scroll.getScrollY());
					// Needs a first child. Within 10 px of the top or bottom nothing changes. For
					// example, with a 2000 px child in a 800 px view, only scrollY from 11 to 1189
					// acts.
					if (scrollY > 10 && scrollY < (scroll.getChildAt(0).getHeight() - scroll.getHeight() - 10)) {
						if (CustomFragmentActivity.this.oldScrollY > scrollY) {
							CustomFragmentActivity.this.fabShow();
						} else if (CustomFragmentActivity.this.oldScrollY < scrollY) {
							CustomFragmentActivity.this.fabHide();
						}
					}
					// Saved even inside the edge margins, so the next comparison starts from the
					// true position.
					CustomFragmentActivity.this.oldScrollY = scrollY;
				}
			});
		} else {
			scroll.setOnScrollChangeListener(new android.view.View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					if (scrollY > 10 && scrollY < (scroll.getChildAt(0).getHeight() - scroll.getHeight() - 10)) {
						if (scrollY > oldScrollY) {
							CustomFragmentActivity.this.fabHide();
						} else if (scrollY < oldScrollY) {
							CustomFragmentActivity.this.fabShow();
						}
					}
				}
			});
		}
	}

	protected void fabShow () {
		fabShow(0);
	}

	protected void fabShow (final int time) {
		// time is a start offset in ms. Up to 500, it acts only when the group is hidden and idle.
		// Above 500 it always acts: during an animation it becomes pending, otherwise it shows
		// after the delay.
		if ((!this.isTranslate && !this.isFabVisible && time <= 500) || time > 500) {
			if (this.isTranslate && time > 500) {
				this.waitToShowWithTime = time;
			} else {
				this.waitToShowWithTime = 0;
				this.isFabVisible = true;

				if (!this.isTranslate || time <= 500) {
					this.fab.clearAnimation();
				}

				// Starts shifted right by the floating-button width and slides back to 0 over 500
				// ms. fillAfter keeps the end position.
				final float width = U.DPToPixel((int) this.getResources().getDimension(R.dimen.fab_width));
				this.animation = new TranslateAnimation(width, 0.0f, 0, 0.0f);
				this.animation.setDuration(500);
				this.animation.setStartOffset(time);
				this.animation.setFillAfter(true);
				this.animation.setAnimationListener(new FabTranslateShowListener());

				this.fab.startAnimation(this.animation);
			}
		}
	}

	protected void fabHide () {
		// Cancels a pending or running show, and resets its offset so a restart wouldn't wait
		// again.
		if (this.animation != null) {
			this.animation.cancel();
			this.animation.setStartOffset(0);
		}

		// When idle, the old animation is cleared and any pending delayed show is replayed first.
		if (!this.isTranslate) {
			this.fab.clearAnimation();
			if (this.waitToShowWithTime > 0) {
				fabShow(this.waitToShowWithTime);
			}
		}

		// Slides right by the floating-button width over 500 ms. The listener then hides the group
		// and sets its width to 0.
		if (!this.isTranslate && this.isFabVisible) {
			this.isFabVisible = false;

			final float width = U.DPToPixel((int) this.getResources().getDimension(R.dimen.fab_width));
			final TranslateAnimation animation = new TranslateAnimation(0.0f, width, 0, 0.0f);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			animation.setAnimationListener(new FabTranslateHideListener());

			this.fab.setAnimation(animation);
			animation.start();
		}
	}

	/**
	 *
	 * Liste de l'historique de l'application
	 *
	 */
	public History getHistory() {
		return this.history;
	}

	/**
	 * Handle the volume, back and search keys
	 *
	 * @return
	 */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Starts true, so back and search report the key as handled. Volume keys take the
        // platform's answer.
        boolean isTouch = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                isTouch = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                // While a tutorial is active, back does nothing but is still reported as handled.
                if (Tutorial.hasTuto(this)) {
                    if (Tutorial.hasTuto(this)) {
                    }
                } else if (!(this instanceof ConnexionActivity) && !(this instanceof BimboChooseActivity)) {
					goBack();
                } else {
                    this.finish();
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
				onSearchRequested();
                break;
        }

        return isTouch;
    }

	/**
	 * 
	 * Actions when the activity dies
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the model's server work, releases payment and media resources, then frees
		// drawables under activityPage when the layout has one.
		if (this.model != null) {
			this.model.disconnect();
		}
		MabimboApplication.leakWatch(this);
		if (this.bankFragment != null && this.bankFragment.getPayment() != null) {
			this.bankFragment.getPayment().destroy();
		}
		if (this.mp != null) {
			this.mp.release();
			this.mp = null;
		}
		if (this.findViewById(R.id.activityPage) != null) {
			this.unbindDrawables(this.findViewById(R.id.activityPage));
		}
        System.gc();
	}

	private GoogleApiClient client;

	@Override
	public void onStart() {
		// An exception from super.onStart is printed and ignored, so the API client and analytics
		// still start.
		try {
			super.onStart();
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.connect();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		// Mirrors onStart in reverse order, with super.onStop last.
		client.disconnect();
		GoogleAnalytics.getInstance(CustomFragmentActivity.this).reportActivityStop(CustomFragmentActivity.this);
		super.onStop();
	}

	/**
	 * <h3>Method in recusive who destroys all drawable of the view to free memory.</h3>
	 *
	 * @param view
	 *            is the view that must unbind its drawable.
	 */
	public void unbindDrawables(View view) {
		// Clearing the background callback stops a drawable from holding a reference back to its
		// view.
		if (view != null && view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
        if (view instanceof WebView) {
            ((WebView) view).clearHistory();
            ((WebView) view).clearCache(true);
            // Below API 18 the view is cleared; from 18 on, a blank page is loaded instead.
            if (Build.VERSION.SDK_INT < 18) {
                ((WebView) view).clearView();
            } else {
                ((WebView) view).loadUrl("about:blank");
            }
            ((WebView) view).freeMemory();
            ((WebView) view).pauseTimers();
            // view is a local. Setting it to null makes the ViewGroup check below fail, so a
            // WebView's children are not walked or removed.
            view = null;
        }
		// AdapterView is skipped because it doesn't support removeAllViews. Children are unbound
		// before the group is emptied.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				this.unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * One player is reused across calls and released in onDestroy.
	 */
	private MediaPlayer mp;

	public void playMusic(final String music) {
		// Only plays when the has_sound preference is on, and it defaults to on. An existing
		// player is stopped and reset before it takes a new source.
		if (this.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).getBoolean("has_sound", true)) {
			if (this.mp == null) {
				this.mp = new MediaPlayer();
			} else {
				this.mp.stop();
				this.mp.reset();
			}
			try {
				// music is an asset path. The descriptor is closed in finally once the data source
				// is set. An IOException from opening, setting or preparing is printed.
				AssetFileDescriptor afd = this.getAssets().openFd(music);
				try {
					this.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
				this.mp.prepare();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			this.mp.start();
		}
	}

	/**
	 * 
	 * Create the description map of a button
	 */
	public CustomMap createButton (final String title, final Integer image, final Class<?> link) {
		// Keys are "title", "image" and "link"; callers read the same keys back.
		final CustomMap button = new CustomMap();

		button.put("title", title);
		button.put("image", image);
		button.put("link", link);

		return button;
	}

	/**
	 * 
	 * Réinitialisation du cache image
	 */
	public void clearmCache(String fileName) {
		// Without a file name it invalidates the cached image at the bimbo's URL.
		if (fileName == null) {
			this.image.invalidate(Global.getUrlBimbo());
		} else {
			this.image.invalidate(fileName);
		}
	}

	/**
	 * 
	 * Show the popup of the sick bimbo
	 * 
	 */
	public void manageSick (final Context context) {
		// Defaults: closing the popup goes home, and the event isn't unset.
		this.manageSick(context, true, false);
	}

	/**
	 * Every size is a share of activityWidth. Text is 3%, margins are 3% and 4%, the image is half
	 * the width and padding is 2%. For example, a width of 1920 gives 57.6 px text and a 960 px
	 * image.
	 */
	public void manageSick (final Context context, final Boolean redirection, final Boolean event) {
		final LinearLayout complexView = new LinearLayout(this);
		complexView.setOrientation(LinearLayout.VERTICAL);
		final ImageSpan image = new ImageSpan(this, R.drawable.attention);
		final SpannableString text = new SpannableString(" " + this.getString(R.string.EVENT_SICK_POPUP_MESSAGE));
		// The space in front of the message is replaced by the warning icon span on character 0.
		text.setSpan(image, 0, 1, 0);
		final TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextColor(U.getColor(this, R.color.pink));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityWidth * 3 / 100);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int)(this.activityWidth * 3 / 100), 0, (int)(this.activityWidth * 3 / 100), (int)(this.activityWidth * 4 / 100));
		textView.setLayoutParams(params);
		final ImageView bimboMalade = new ImageView(this);
		bimboMalade.setImageResource(R.drawable.event_medecine);
		bimboMalade.setAdjustViewBounds(true);
		bimboMalade.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int)(this.activityWidth * 50 / 100), LinearLayout.LayoutParams.WRAP_CONTENT);
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		bimboMalade.setLayoutParams(imageParams);
		final TextView button = new TextView(this);
		button.setText(this.getString(R.string.TOWN_SUPERETTE));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityWidth * 3 / 100);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.ui_button_bg);
		// activityWidth is cast to int before the integer math. For example, 1920*2/100 gives 38.
		final int padding = (int)this.activityWidth * 2 / 100;
		button.setPadding(padding, padding, padding, padding);
		button.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		textViewParams.setMargins(padding, padding, padding, padding);
		button.setLayoutParams(textViewParams);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the popup and opens the shop products screen with two fixed extras,
				// finishing this activity.
				CustomFragmentActivity.this.popup.closePopup();
				final CustomMap data = new CustomMap();
				data.put("shopId", "s-5");
				data.put("category", "36");
				CustomFragmentActivity.this.goToActivity(context, ShopProductsActivity.class, data, true);
			}
		});
		
		complexView.addView(textView);
		complexView.addView(bimboMalade);
		complexView.addView(button);
		
		this.popup = new CustomPopup(this, this.getString(R.string.EVENT_SICK_POPUP_TITLE), null);
		this.popup.addComplexView(complexView);
		this.popup.show();
		// Redirection takes priority. Otherwise, when event is true, a HomeModel asks the server
		// to unset the event.
		this.popup.popupImageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				CustomFragmentActivity.this.popup.closePopup();
				if (redirection) {
					CustomFragmentActivity.this.goToActivity(context, HomeActivity.class, null, true);
				} else if (event) {
					HomeModel model = new HomeModel(CustomFragmentActivity.this, null);
					model.unsetEvent("malade");
				}
			}
		});
	}

	/**
	 * 
	 * Transition vers une autre activité
	 */
	public void goToActivity(Context context, Class<?> classTarget) {
		// Finishes this activity after starting the target.
		goToActivity(context, classTarget, null, true);
	}
	public void goToActivity(final Context context, final Class<?> classTarget, final Object data, final Boolean destroyActivities) {
		// While unsaved, the user is asked first. Confirming sets hasSaveView to true before
		// navigating, so later navigation doesn't ask again.
		if (!this.hasSaveView) {
			final SimpleOkCancelFragment popup = SimpleOkCancelFragment.getInstances(this.getString(R.string.QUITTER), this.getString(R.string.NO_SAVE));

			popup.setOnSimpleOkCancelFragmentListener(new SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener() {
				@Override
				public void onValidButton(SimpleOkCancelFragment fragment) {
					fragment.dismiss();
					CustomFragmentActivity.this.hasSaveView = true;
					CustomFragmentActivity.this.goToContext(context, classTarget, data, destroyActivities);
				}

				@Override
				public void onCancelButton(SimpleOkCancelFragment fragment) {
					fragment.dismiss();
				}
			});
			popup.setPadding(true);
			popup.show(this.getSupportFragmentManager());
		} else {
			this.goToContext(context, classTarget, data, destroyActivities);
		}
    }

	private void goToContext (final Context context, final Class<?> classTarget, final Object data, final Boolean destroyActivities) {
		try {
			// Clears notifications and shows the loading overlay before starting the next screen.
			CustomNotification.clearWithoutAnimation();
            this.onLoad();

			// A null class falls back to ConnexionActivity and a null context to this activity.
			Class activityClass =  classTarget == null ? ConnexionActivity.class : classTarget;
			Context intentContext = context == null ? this : context;

			final Intent myIntent = new Intent(intentContext, activityClass);

			if (data != null) {
				if (data instanceof CustomMap) {
					for (final Map.Entry<String, Object> entry : ((CustomMap) data).entrySet()) {
						// ArrayList values go through the Serializable putExtra overload. Null
						// values are skipped and every other value is sent as its toString. Data
						// of any other type adds no extras.
						if (entry.getValue() instanceof ArrayList) {
							myIntent.putExtra(entry.getKey(), (ArrayList)entry.getValue());
						} else {
							if (entry.getValue() != null) {
								myIntent.putExtra(entry.getKey(), entry.getValue().toString());
							}
						}
					}
				} else if (data instanceof Bundle) {
					myIntent.putExtras((Bundle) data);
				}
			}

			// Started with request code 0. When this activity finishes right after, it never gets
			// the result.
			this.startActivityForResult(myIntent, 0);

			if (destroyActivities) {
	        	this.finish();
			}
		} catch (Exception e) {
			// Any exception during navigation opens the bug report dialog.
			reportBug(e, null);
		}
	}

	private void goToIntent (final Intent intent, final Boolean destroyActivities) {
		try {
			// Same steps as goToContext, but with a ready-made intent.
			CustomNotification.clearWithoutAnimation();
            this.onLoad();

			this.startActivityForResult(intent, 0);

			if (destroyActivities) {
	        	this.finish();
			}
		} catch (Exception e) {
			reportBug(e, null);
		}
	}

	private void checkPermission () {
		String[] permission;
		List<String> listPermissionsNeeded = new ArrayList<>();
		// GET_ACCOUNTS is requested, with code 3, only when it isn't granted and the platform says
		// a rationale should be shown.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
				listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
			}

			permission = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);

			if (permission.length > 0) {
				ActivityCompat.requestPermissions(this, permission, 3);
			}
		}
	}

	/**
	 * 
	 * Ajoute l'activité courante dans l'historique de l'application
	 * 
	 */
	public void addHistory () {
		if (this.history == null) {
			this.history = History.getInstance();
		}
		// Pushes the intent that launched this activity, which goBack can restart later.
		this.history.add(this.getIntent());
	}

	public void addHistoryNull () {
		if (this.history == null) {
			this.history = History.getInstance();
		}
		// Pushes a null entry. When goBack gets a null last intent, it clears the history and goes
		// home.
		this.history.add(null);
	}

	/**
	 * 
	 * Gère l'affichage du bimbo en activité (après le retour d'une action du serveur)
	 * 
	 */
	public CustomMap checkActivity (final CustomMap response) {
		CustomMap list = null;
		// Reset on every call. It is only true when the response carries remainingTime.
		this.activityStarted = false;
		// Without checkAndGetStateCode the method returns null and nothing is formatted.
		if (response.get("checkAndGetStateCode") != null) {
			int remainingTime = 0;
			float moral = 0;
			float weight = 0;
			float ba = 0;
			float iq = 0;

			if (response.get("remainingTime") != null) {
				this.activityStarted = true;
				remainingTime = response.getInteger("remainingTime");
			}

			// Missing changes stay 0. moreWeight wins over lessWeight when both are present.
			if (response.get("valueChange") != null && response.getMap("valueChange").size() > 0) {
				if (response.getMap("valueChange").get("moreMoral") != null) {
					moral = response.getMap("valueChange").getFloat("moreMoral");
				}
				if (response.getMap("valueChange").get("moreWeight") != null) {
					weight = response.getMap("valueChange").getFloat("moreWeight");
				} else if (response.getMap("valueChange").get("lessWeight") != null) {
					weight = response.getMap("valueChange").getFloat("lessWeight");
				}
				if (response.getMap("valueChange").get("moreBA") != null) {
					ba = response.getMap("valueChange").getFloat("moreBA");
				}
				if (response.getMap("valueChange").get("moreIQ") != null) {
					iq = response.getMap("valueChange").getFloat("moreIQ");
				}
			}
			// duration may be null when the response lacks it; it is passed through unchanged.
			list = this.checkActivity(response.getInteger("checkAndGetStateCode"), remainingTime, moral, weight, ba, iq, response.getInteger("duration"));
		}

		return list;
	}

	public CustomMap checkActivity (final Integer stateCode, Integer remainingTime, Float moral, Float weight, Float ba, Float iq, Integer duration) {
		CustomMap list = null;
		// "#.00" drops the leading zero, so a moral of 0.5 prints ".50", while "0.00" prints
		// weight and IQ of 0.5 as "0.50". BA uses Float.toString, so 2.0 prints "2.0". The
		// separators follow the default locale.
		final NumberFormat nf = new DecimalFormat("#.00");
		String moralString = nf.format(moral);
		String weightString = new DecimalFormat("0.00").format(weight);
		String baString = ba.toString();
		String iqString = new DecimalFormat("0.00").format(iq);
		// A code of 0 or below returns null. Codes 1 to 23 pick a message, some filled with a
		// formatted value, and any other positive code gives empty text.
		if (stateCode > 0) {
			String text = "";
			switch (stateCode) {
				case 1:
					text = this.getString(R.string.ACTIVITY_SPORT);
					break;
				case 2:
					text = this.getString(R.string.ACTIVITY_DANSE);
					break;
				case 3:
					text = this.getString(R.string.ACTIVITY_LIBRARY);
					break;
				case 4:
					text = this.getString(R.string.ACTIVITY_PET_PLAY);
					break;
				case 5:
					text = this.getString(R.string.ACTIVITY_PET_CLEAN);
					break;
				case 6:
					text = this.getString(R.string.ACTIVITY_SPORT_END, weightString);
					break;
				case 7:
					text = this.getString(R.string.ACTIVITY_SPORT_END_FAIL);
					break;
				case 8:
					text = this.getString(R.string.ACTIVITY_DANSE_END, baString);
					break;
				case 9:
					text = this.getString(R.string.ACTIVITY_LIBRARY_END, iqString);
					break;
				case 10:
					text = this.getString(R.string.ACTIVITY_PET_PLAY_END);
					break;
				case 11:
					text = this.getString(R.string.ACTIVITY_PET_CLEAN_END);
					break;
				case 12:
					text = this.getString(R.string.ACTIVITY_SWIMMING);
					break;
				case 13:
					text = this.getString(R.string.ACTIVITY_SWIMMING_END, moralString);
					break;
				case 14:
					text = this.getString(R.string.ACTIVITY_SPORT_END_LIZ, weightString);
					break;
				case 15:
					text = this.getString(R.string.ACTIVITY_SPORT_END_LIZ_FAIL, weightString);
					break;
				case 16:
					text = this.getString(R.string.ACTIVITY_BEAUTY);
					break;
				case 17:
					text = this.getString(R.string.ACTIVITY_BEAUTY_END);
					break;
				case 18:
					text = this.getString(R.string.ACTIVITY_LIBRARY_MARC, iqString);
					break;
				case 19:
					text = this.getString(R.string.ACTIVITY_LIBRARY_MARC_FAIL, iqString);
					break;
				case 20:
					text = this.getString(R.string.ACTIVITY_COMPUTER);
					break;
				case 21:
					text = this.getString(R.string.ACTIVITY_LIBRARY_TOO_MUCH);
					break;
				case 22:
					text = this.getString(R.string.ACTIVITY_COMPUTER_END, iqString);
					break;
				case 23:
					text = this.getString(R.string.ACTIVITY_COMPUTER_TOO_MUCH);
					break;

			}

			// Callers read the keys "text", "time", "id" and "duration".
			list = new CustomMap();
			list.put("text", text);
			list.put("time", remainingTime);
			list.put("id", stateCode);
			list.put("duration", duration);
		}

		return list;
	}

	public boolean isActiveEventSwipe() {
		return this.activeEventSwipe;
	}

	public void setActiveEventSwipe(boolean activeEventSwipe) {
		this.activeEventSwipe = activeEventSwipe;
	}

	public void managePopupGoBack(final String description) {
		// Popup with an empty title. Its close icon closes it and navigates back.
		this.popup = new CustomPopup(this, "", description);
		this.popup.show();
		this.popup.popupImageViewClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomFragmentActivity.this.popup.closePopup();
				CustomFragmentActivity.this.goBack();
			}
		});
	}

	// =========================================
	// ================ ALWAYS USE =============
	// =========================================
	
	/** 
	  * Disconnect the bimbo, or open the finalize form for a guest
	  * 
	  */
	public void deconnecter() {
		/**
		 * Guest bimbo: the account must be finalized
		 */
		if (this.bimbo.isGuest()) {
			// A guest isn't logged out. The user goes home with flags that open the account
			// finalize form.
			final CustomMap data = new CustomMap();
			data.put("openFinalizeForm", true);
			data.put("finalizeLevel", false);
			this.goToActivity(this, HomeActivity.class, data, true);
		} else {
			if (this.popup != null) {
				this.popup.closePopup();
			}
			// Logs out on the server, then wipes local credentials and shared state before
			// returning to login.
			new BimboModel(this).disconnect();

			final SharedPreferences customSharedPreference = this.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = customSharedPreference.edit();
			// putString with null removes the key, so these stored entries are deleted.
			editor.putString("email", null);
			editor.putString("emailGuest", null);
			editor.putString("pseudoGuest", null);
			editor.putString("tutorial", null);
			editor.putString("password", null);
			editor.putString("uid", null);
			editor.apply();
			// Clears the saved view states, the navigation history and the bimbo data.
			state.clear();
			this.history.clear();
			this.bimbo.clear();
			this.goToActivity(this, ConnexionActivity.class);
		}
	}

	protected void disableToolbar () {
		// Removes the toolbar button listeners and locks the drawer closed. Nothing in this class
		// turns them back on.
		this.findViewById(R.id.toolbar_home).setOnClickListener(null);
		this.findViewById(R.id.toolbar_up).setOnClickListener(null);
		this.findViewById(R.id.toolbar_bank).setOnClickListener(null);
		this.findViewById(R.id.toolbar_more).setOnClickListener(null);
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	protected void disableMenu () {
		// Disables every child of the floating group.
		final int count = this.fab.getChildCount();
		for (int i = 0; i < count; i++) {
			this.fab.getChildAt(i).setEnabled(false);
		}
	}

	public void onClickMenu (View view) {
		// A new menu popup is only created when none is visible.
		if (this.menuPopupFragment == null || !this.menuPopupFragment.isVisible()) {
			this.menuPopupFragment = new MenuPopupFragment();
			this.menuPopupFragment.show(this.getSupportFragmentManager());
		}
	}

	protected void addMenu (final int image, final String title, final Object action) {
		// menuList only exists after launch has built the toolbar, so calling before that throws.
		if (this.menuList == null) {
			throw new RuntimeException("Avez vous passé true  en appelant launch() ?");
		}
		// Inserted at index 0, so the entry added last appears first. The fixed tail is then moved
		// back to the end.
		this.menuList.add(0, new Menu(image, title, action));
		addGlobalMenu();
	}

	protected void addMenu (final int image, final int title, final Object action) {
		if (this.menuList == null) {
			throw new RuntimeException("Avez vous passé true  en appelant launch() ?");
		}
		// The inner call already re-appends the fixed entries. The repeat leaves the list as it
		// is, because addGlobalMenu removes them before adding.
		addMenu(image, getString(title), action);
		addGlobalMenu();
	}
	
	private void addGlobalMenu () {
		// Removing before adding keeps exactly one copy of each fixed entry at the end, in the
		// order spacer, help, settings, quit. It does nothing before loadToolbar.
		if (this.menuList != null) {
			this.menuList.remove(this.menuFinish);
			this.menuList.remove(this.menuParameter);
			this.menuList.remove(this.menuHelp);
			this.menuList.remove(this.menuNone);
			
			this.menuList.add(this.menuNone);
			this.menuList.add(this.menuHelp);
			this.menuList.add(this.menuParameter);
			this.menuList.add(this.menuFinish);
		}
	}

	/** 
	  * Close the popup and quit the application
	  * 
	  */
	public void quitter () {
		// popup has to be set.
		this.popup.closePopup();
		this.finish();
		System.exit(0);
	}
	
	public void noBo (final String title) {
		final LinearLayout complexView = new LinearLayout(this);
		complexView.setOrientation(LinearLayout.VERTICAL);
		complexView.setBackgroundResource(R.drawable.ui_background_white_alpha_border_pink);
		// The box is 70% of activityWidth wide. Its button text is 3.5% of the width and its
		// padding 2%.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(this.activityWidth * 0.7f), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		complexView.setLayoutParams(params);
		
		final TextView textView = new TextView(this);
		textView.setTextColor(U.getColor(this, R.color.pink));
		textView.setText(this.getString(R.string.EVENT_RANIMATE_BUY_BO));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityWidth * 3 / 100);

		final TextView button = new TextView(this);
		button.setText(this.getString(R.string.EVENT_RANIMATE_BUTTON_BANQ));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityWidth * 3.5f / 100);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.ui_button_bg);
		final int padding = (int)this.activityWidth * 2 / 100;
		button.setPadding(padding, padding, padding, padding);
		button.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		textViewParams.setMargins(padding, padding, padding, padding);
		button.setLayoutParams(textViewParams);
		CustomFragmentActivity.buttonEffect(button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the popup and opens the bank dialog.
				CustomFragmentActivity.this.popup.closePopup();
				CustomFragmentActivity.this.showBank(null);
			}
		});
		
		complexView.addView(textView);
		complexView.addView(button);
		
		this.popup = new CustomPopup(this, title, null);
		this.popup.setDescriptionString(this.getString(R.string.ERROR_NO_BO));
		this.popup.setDescriptionBool(false);
		this.popup.addComplexView(complexView);
		this.popup.show();
	}

	/** 
	  * Allows comprehension of gestures made on screen mainly for sliding
	  * 
	  */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Synchronized on the activity. It always returns false, so the touch is never marked as
		// consumed here.
		synchronized (this) {
			if (this.isActiveEventSwipe()) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						this.lastTouchEventDownX = event.getRawX();
						this.lastTouchEventDownY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						// A touch down at raw X 0 never counts, because 0 also marks that no down
						// is pending.
						if (this.lastTouchEventDownX > 0) {
							final float x = event.getRawX();
							final float y = event.getRawY();
							final float diffX = x - this.lastTouchEventDownX;
							final float diffY = y - this.lastTouchEventDownY;

							// A swipe needs horizontal travel of more than half the window width,
							// with vertical travel at most two thirds of it. For example, with
							// width 1920, diffX 1000 and diffY 600 swipe right. With diffY 700
							// nothing fires and the down is kept.
							final float startX = U.getWidth(this.getWindow());

							if (!(Math.abs(diffY) > (Math.abs(diffX) * 2 / 3))) {
								if (diffX > (startX / 2)) {
									this.onSwipeRightEvent();
								} else if (diffX < -(startX / 2)) {
									this.onSwipeLeftEvent();
								}
								// Reset only when the angle test passes, whether or not a swipe
								// fired.
								this.lastTouchEventDownX = 0;
							}

						}
						break;
					default:
						break;
				}
			}
			return false;
		}
	}

	// =========================================
	// ============== EOF ALWAYS USE ===========
	// =========================================
	
	// =========================================
	// ================ EVENT JAVA =============
	// =========================================
	
	/** 
	  * Opens the options
	  * @param view
	  * 
	  */
	public void onOption (View view) {
		this.goToActivity(CustomFragmentActivity.this, OptionActivity.class);
	}
	
	/** 
	  * Close the game
	  * @param view
	  * 
	  */
	public void onFinish (View view) {
		// Clears the history, finishes and ends the process.
		this.history.clear();
		this.finish();
		System.exit(0);
	}

	/** 
	  * Allows switching to user feedback view
	  * @param view
	  * 
	  */
	 public void onSupport (View view) {
		this.goToActivity(CustomFragmentActivity.this, BugReportActivity.class);
	 }
	
	/** 
	  * Called on a swipe to the left
	  * 
	  */
	protected void onSwipeLeftEvent () {}
	
	/** 
	  * Called on a swipe to the right
	  * 
	  */
	protected void onSwipeRightEvent () {}
	
	/** 
	  * Set the raw X of the last touch down
	  * 
	  */
	@SuppressLint("unused") public void setLastTouchEventDownX(float x) {
		this.lastTouchEventDownX = x;
	}
	
	/** 
	  * Set the raw Y of the last touch down
	  * 
	  */
	@SuppressLint("unused") public void setLastTouchEventDownY(float y) {
		this.lastTouchEventDownY = y;
	}

	@Override
	public void onMenuClickItem(int position) {
		// An intent action or a class action starts that screen and finishes this one directly,
		// without the unsaved check or the loader. Other action types do nothing. The drawer
		// closes in every case.
		final Menu menu = this.menuList.get(position);

		if (menu.getActionType() == Menu.Companion.getACTION_INTENT()) {

			this.startActivity(menu.getIntent());
			this.finish();
		} else if (menu.getActionType() == Menu.Companion.getACTION_CLASS()) {
			final Intent intent = new Intent(this, menu.getActionClass());
			this.startActivity(intent);
			this.finish();
		}
		this.drawerLayout.closeDrawer(this.menuView);
	}
	
	// =========================================
	// ============ EOF EVENT JAVA =============
	// =========================================
	
	/** 
	  * Refresh the counters of the toolbar
	  * 
	  */
	public void updateToolbar () {
		// Skipped until loadToolbar has set the action bar. BO, BA and level all go through
		// stringForPricing.
		if (this.getSupportActionBar() != null) {
			final TextView bo = (TextView) this.findViewById(R.id.toolbar_bo);
			bo.setText(this.getString(R.string.NB_BO, U.stringForPricing(this.bimbo.getBo())));
			final TextView ba = (TextView) this.findViewById(R.id.toolbar_ba);
			ba.setText(this.getString(R.string.NB_BA, U.stringForPricing(this.bimbo.getBa())));
			final TextView level = (TextView) this.findViewById(R.id.toolbar_level);
			level.setText(this.getString(R.string.ACCUEIL_NIV).concat(" ").concat(U.stringForPricing(this.bimbo.getLevel())));
		}
	}

	/**
	 * Read by launch, so it has to be set before launch to take effect.
	 */
	public void setForceReverseWidthHeight (boolean forceReverseWidthHeight) {
		this.forceReverseWidthHeight = forceReverseWidthHeight;
	}

	/**
	 * When false, leaving the activity asks for a confirmation
	 */
	public void setHasSaveView (boolean hasSaveView) {
		this.hasSaveView = hasSaveView;
	}

	@Override
	public void onConnexionError(ApplicationModel model, final int requestId) {
		// The retry button repeats the failed request through the model, then dismisses the
		// dialog.
		final SimpleValidFragment error = SimpleValidFragment.getInstances(
				getString(R.string.BUG_TITLE),
				getString(R.string.ERROR_RETRY),
				getString(R.string.FORUM_TAB_BAR_REFRESH)
		);
		error.setOnClickListener(new SimpleValidFragment.OnClickValidListener() {
			@Override
			public void onClickValid(SimpleValidFragment fragment) {
				model.refresh(requestId);
				fragment.dismiss();
			}
		});
		error.show(this.getSupportFragmentManager());
	}

	@Override
	public void onConnexionErrorCode(ApplicationModel model, final int code, final int requestId) {
		int labelError;
		// 503 shows the maintenance message, and its button goes to ConnexionActivity. Any other
		// code offers a retry of the request.
		switch (code) {
			case 503: {
				labelError 	= R.string.E_MAINTENANCE;
				break;
			}
			default: {
				labelError = R.string.ERROR_RETRY;
				break;
			}
		}
		final SimpleValidFragment error = SimpleValidFragment.getInstances(
				getString(R.string.BUG_TITLE),
				getString(labelError),
				getString(R.string.FORUM_TAB_BAR_REFRESH)
		);
		error.setOnClickListener(new SimpleValidFragment.OnClickValidListener() {
			@Override
			public void onClickValid(SimpleValidFragment fragment) {
				if (code == 503) {
					CustomFragmentActivity.this.goToActivity(CustomFragmentActivity.this, ConnexionActivity.class);
				} else {
					model.refresh(requestId);
				}
				fragment.dismiss();
			}
		});
		error.show(this.getSupportFragmentManager());
	}

	@Override
	public void onJSONError(JSONMap response) {

	}

	public ProgressBar getProgressBarDeterminate () {
		// Makes the next onLoad show the determinate bar. onLoadFinish switches back to the
		// indeterminate one.
		this.hasLoaderIndeterminate = false;
		return (ProgressBar) this.findViewById(R.id.progressbar_determinate);
	}

	@Override
	public void onLoad () {
		U.log("LOADING");
		// Needs layour_loader in the current layout, since the result isn't null-checked.
		this.loadingPage = (RelativeLayout) this.findViewById(R.id.layour_loader);
		this.loadingPage.setVisibility(View.VISIBLE);

		if (this.hasLoaderIndeterminate) {
			this.findViewById(R.id.progressbar_determinate).setVisibility(View.GONE);
			this.findViewById(R.id.progressbar_indeterminate).setVisibility(View.VISIBLE);
		} else {
			ProgressBar det = (ProgressBar) this.findViewById(R.id.progressbar_determinate);
			// The determinate bar is set to half the screen width; for example, 1920 px gives 960.
			det.getLayoutParams().width = this.getResources().getDisplayMetrics().widthPixels / 2;
			this.findViewById(R.id.progressbar_determinate).setVisibility(View.VISIBLE);
			this.findViewById(R.id.progressbar_indeterminate).setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadFinish () {
		U.log("LOADING FINISH");
        // Skipped while mCanFinishLoad is false, so the overlay stays until onPopupIsLoad.
        if (this.mCanFinishLoad) {
            this.loadingPage = (RelativeLayout) this.findViewById(R.id.layour_loader);
            this.loadingPage.setVisibility(View.GONE);
            this.hasLoaderIndeterminate = true;
        }
	}

	public boolean hasLoad () {
		// True while the loading overlay is visible.
		this.loadingPage = (RelativeLayout) this.findViewById(R.id.layour_loader);
		return this.loadingPage.getVisibility() == View.VISIBLE;
	}

	@Override
	public void goTo(MenuPopup menuPopup) {
		// The bank entry dismisses the menu popup if it is attached and opens the bank. Any other
		// entry navigates and finishes this activity, adding isTrip during a trip. The flag is
		// lost when the entry carries its own intent.
		if (menuPopup.isBank()) {
			if (this.menuPopupFragment != null && this.menuPopupFragment.isAdded()) {
				this.menuPopupFragment.dismiss();
			}
			this.showBank();
		} else {
			final CustomMap map = new CustomMap();
			if (this.bimbo.isTrip()) {
				map.put("isTrip", true);
			}
			if (menuPopup.getIntent() != null) {
				this.goToIntent(menuPopup.getIntent(), true);
			} else {
				this.goToActivity(this, menuPopup.getClassName(), map, true);
			}
		}
	}

 	/**
	 *
	 * Show the info popup of the activity, once per version
	 */
    protected void getInfoActivity(int version, String key) {
		// Skipped during a tutorial. On a trip, a key without ":" gets the destination id, so
		// "all" becomes "all:3" on destination 3.
		if (!Tutorial.hasTuto(this)) {
			if (bimbo.isTrip()) {
				if (!key.contains(":")) {
					key = key.concat(":").concat(String.valueOf(destinationManager.getId()));
				}
			}
			final SharedPreferences sharedPreferences = this.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
			// The stored version is per key and per activity class. A fetch happens when it
			// differs or when version is 0. Version 0 is never stored, so it fetches every time.
			// For example, with 1 stored, version 2 is saved and fetched.
			final int infos = sharedPreferences.getInt("info-" + key + "-" + this.getLocalClassName(), 0);
			if (infos != version || version == 0) {
				if (version > 0) {
					// Saved before the answer arrives, so a given version is only requested once,
					// even if the fetch fails.
					sharedPreferences.edit().putInt("info-" + key + "-" + this.getLocalClassName(), version).apply();
				}
				final InfoModuleModel infoModel = new InfoModuleModel(this);
				infoModel.setOnInfoModuleModelListener(new InfoModuleModel.OnInfoModuleModelListener() {
					@Override
					public void onGetInfo(JSONMap response) {
						// Non-empty infos open the info dialog. An empty answer only opens the FAQ
						// when the help menu entry asked for it.
						MapObject infos = response.getJsonMapObject("infos");
						if (!infos.isEmpty()) {
							InfoModuleFragment infoFragment = new InfoModuleFragment();
							infoFragment.setInfos(infos);
							infoFragment.show(CustomFragmentActivity.this.getSupportFragmentManager(), "info");
						} else {
							// No infos: the help menu opens the FAQ
							if (isMenuHelp) {
								isMenuHelp = false;
								goToActivity(CustomFragmentActivity.this, FAQActivity.class);
							}
						}
					}
				});
				infoModel.getInfo(key);
			}
		}
	}

	protected void getInfoActivity(int version) {
		// Uses the generic key "all".
		this.getInfoActivity(version, "all");
    }

	/**
	 * Does registration
	 *
	 * @param email
	 *            : e-mail
	 * @param password
	 *            : Password
	 */
	@Override
	public void onRegistration(String email, String password) {
		// The credentials wait in variables until onFinalizeRegistration saves them.
		this.variables.put("email", email);
		this.variables.put("password", password);

		ConnectionModel connectionModel = new ConnectionModel(this);
		connectionModel.finalizeRegistration(email, password);
	}

	@Override
	public void onConnectionLoad(JSONMap response) {}

	/**
	 * Save the credentials once the registration is finalized
	 *
	 * @param response
	 *            : JSONMap Valued
	 */
	@Override
	public void onFinalizeRegistration (JSONMap response) {
		// On success the guest flags and guest credentials are cleared, the new credentials are
		// stored, and the copies in variables are removed. On failure the server's error text is
		// shown.
		if (response.getBoolean("finalizeRegistration")) {
			this.bimbo.setGuest(false);

			final SharedPreferences customSharedPreference = this.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = customSharedPreference.edit();
			editor.putString("emailGuest", null);
			editor.putString("passwordGuest", null);
			// Needs the values put in variables by onRegistration.
			editor.putString("email", this.variables.get("email").toString());
			editor.putString("password", this.variables.get("password").toString());
			editor.putString("tutorial", null);
			editor.apply();

			this.variables.remove("email");
			this.variables.remove("password");

			this.success(R.string.FINALIZE_REGISTER_OK);
		} else {
			this.error(response.getString("error"));
		}
	}

	protected void error(final String error) {
		// A null or empty message falls back to the generic unknown-error text.
		SimpleFragment fragment = SimpleFragment.getInstances("", error == null || error.isEmpty() ? this.getString(R.string.ERROR_UNKNOWN) : error);
		fragment.hasError();
		fragment.show(this.getSupportFragmentManager());
	}

	protected void error(final int error) {
		SimpleFragment fragment = SimpleFragment.getInstances("", this.getString(error));
		fragment.hasError();
		fragment.show(this.getSupportFragmentManager());
	}

	protected void success (final String success) {
		SimpleFragment fragment = SimpleFragment.getInstances("", success);
		fragment.hasSuccess();
		fragment.show(this.getSupportFragmentManager());
	}

	protected void success (final int success) {
		SimpleFragment fragment = SimpleFragment.getInstances("", this.getString(success));
		fragment.hasSuccess();
		fragment.show(this.getSupportFragmentManager());
	}

	@Override
	public void onPopupIsLoad() {
		// Allows onLoadFinish to act again and hides the loading overlay.
		this.mCanFinishLoad = true;

		this.onLoadFinish();
    }

	protected void setViewEventSwipeDisable(List<View> views){
       viewEventSwipeDisable = views;
    }
	
	protected void displayError() {
		final CustomPopup popup = new CustomPopup(this, this.getString(R.string.BUG_TITLE), this.getString(R.string.ERROR_UNKNOWN));
		// Shows a generic error popup with a refresh button whose id is -1.
		popup.addButton(this.getString(R.string.FORUM_TAB_BAR_REFRESH), -1);
		popup.show();
	}

	public void goBack (View view) {
		this.goBack();
	}

	public void onValidAction(View view) {
	}

	private CustomMap infoActionText;
	public void onInfoAction(View view) {
		// Title from "type-title". The body is "module-message", a blank line, then "type-level".
		// Nothing shows until setInfoBonus has given a non-empty map.
		if (this.infoActionText != null && !this.infoActionText.isEmpty()) {
			SimpleFragment
					.getInstances(this.infoActionText.getString("type-title"),
					this.infoActionText.getString("module-message").concat("\n\n").concat(this.infoActionText.getString("type-level")))
					.show(this.getSupportFragmentManager());
		}
	}

	public void setInfoBonus(CustomMap bonusDescription) {
		this.infoActionText = bonusDescription;
	}

	protected ImageButton addFabButton(int icon) {
		return this.addFabButton(icon, false);
	}

	protected ImageButton addFabButton(int icon, boolean hasDot)  {
		// activityView is passed only for layout params. Each new button goes to index 0, so it
		// appears before the earlier ones. The ImageButton is returned for the caller to wire.
		final RelativeLayout fabLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.partial_fab_button, this.activityView, false);
		final ImageButton fabButton = (ImageButton) fabLayout.findViewById(R.id.fab_button_image);

		this.destinationManager.setButtonStyle(fabButton);
		fabButton.setImageResource(icon);

		// hasDot shows the warning badge, drawn as a circle.
		if (hasDot) {
			final TextView warning = (TextView) fabLayout.findViewById(R.id.fab_button_warning);
			warning.setVisibility(View.VISIBLE);
			U.circleView(warning);
		}

		this.fab.addView(fabLayout, 0);

		return fabButton;
	}

	public void showValidButton(int icon) {
		ImageButton valid = (ImageButton) this.findViewById(R.id.fab_valid_id);
		// An icon of 0 or below keeps the current image. The button's parent container is what
		// gets shown or hidden.
		if (icon > 0) {
			valid.setImageResource(icon);
		}

		((ViewGroup) valid.getParent()).setVisibility(View.VISIBLE);
	}

	public void showValidButton() {
		this.showValidButton(0);
	}

	public void showInfoButton() {
		this.findViewById(R.id.fab_info_id).setVisibility(View.VISIBLE);
	}

	public void hideInfoButton() {
		this.findViewById(R.id.fab_info_id).setVisibility(View.GONE);
	}
	
	public void disableMenuButton() {
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_menu_id);
		if (valid != null) {
			valid.setEnabled(false);
		}
	}

	public void enableMenuButton() {
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_menu_id);
		valid.setEnabled(true);
	}

	public void showBackButton() {
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_back_id);
		valid.setVisibility(View.VISIBLE);
	}

	public void showMenuButton() {
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_menu_id);
		valid.setVisibility(View.VISIBLE);
	}

	public void hideValidButton() {
		// Hides the whole container, badge included, not only the button.
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_valid_id);
		((ViewGroup) valid.getParent()).setVisibility(View.GONE);
	}

	public void enableValidButton() {
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_valid_id);
		valid.setEnabled(true);
	}

	public void disableValidButton() {
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_valid_id);
		valid.setEnabled(false);
	}

	public void disableBackButton () {
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_back_id);
		valid.setEnabled(false);
	}

	public void hideBackButton() {
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_back_id);
		valid.setVisibility(View.GONE);
	}

	public void hideMenuButton() {
		final ImageButton valid = (ImageButton) this.findViewById(R.id.fab_menu_id);
		valid.setVisibility(View.GONE);
	}

	public void showBank () {
		this.showBank(null);
	}

	public void setInfoValidButton (String info) {
		// Writes the text into the valid button's badge, makes it round and shows it.
		final TextView infoView = (TextView) this.findViewById(R.id.fab_valid_warning);
		infoView.setText(info);
		U.circleView(infoView);
		infoView.setVisibility(View.VISIBLE);
	}

	public void hideInfoValidButton () {
		this.findViewById(R.id.fab_valid_warning).setVisibility(View.GONE);
	}

	public void showBank (View view) {
		// A new bank dialog on every call, replacing the one that onActivityResult and onDestroy
		// forward to.
		this.bankFragment = new BankFragment();
		this.bankFragment.setOnBankFragmentListener(new BankFragment.OnBankFragmentListener() {
			@Override
			public void onConsumeProduct(int bo) {
				// The bought amount is added locally at once, then the bimbo is fetched again from
				// the server and the counters are refreshed.
				CustomFragmentActivity.this.bimbo.setBo(CustomFragmentActivity.this.bimbo.getBo() + bo);
				final BimboModel model = new BimboModel(CustomFragmentActivity.this);
				model.getBimbo();
				CustomFragmentActivity.this.updateToolbar();
			}

			@Override
			public void onPaymentFail(int status) {
				SimpleFragment.getInstances(R.string.TOWN_BANQUE, R.string.BANQUE_VALID_FAIL).show(CustomFragmentActivity.this.getSupportFragmentManager());
			}
		});
		this.bankFragment.show(this.getSupportFragmentManager());
	}

	protected void closeAllPopup () {
		// Dismisses only the attached fragments that are PopupFragment instances.
		List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
		if (fragments != null && !fragments.isEmpty()) {
			for (Fragment fragment: fragments) {
				if (fragment instanceof PopupFragment) {
					((PopupFragment)fragment).dismiss();
				}
			}
		}
	}

	/**
	 * Marks the slide-in as running and restores the group's width, which the hide listener had
	 * set to 0, so the group is visible as it slides.
	 */
	private class FabTranslateShowListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			CustomFragmentActivity.this.isTranslate = true;

			CustomFragmentActivity.this.fab.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = CustomFragmentActivity.this.fab.getLayoutParams();
			params.width = CustomFragmentActivity.this.getResources().getDimensionPixelOffset(R.dimen.fab_width);
			CustomFragmentActivity.this.fab.setLayoutParams(params);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			CustomFragmentActivity.this.isTranslate = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Keeps the group visible while it slides out, then hides it, sets its width to 0 and replays
	 * any pending delayed show.
	 */
	private class FabTranslateHideListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			CustomFragmentActivity.this.isTranslate = true;

			CustomFragmentActivity.this.fab.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			CustomFragmentActivity.this.isTranslate = false;

			CustomFragmentActivity.this.fab.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = CustomFragmentActivity.this.fab.getLayoutParams();
			params.width = 0;
			CustomFragmentActivity.this.fab.setLayoutParams(params);

			if (CustomFragmentActivity.this.waitToShowWithTime > 0) {
				CustomFragmentActivity.this.fabShow(CustomFragmentActivity.this.waitToShowWithTime);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

}
