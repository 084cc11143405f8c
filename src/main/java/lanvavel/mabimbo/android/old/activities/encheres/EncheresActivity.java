/*
 * Shows auction listings in a paged list with three tabs (current auctions, the user's own
 * auctions and upcoming ones) plus a won-auctions page that leads to payment. Every tab switch,
 * whether from the top menu, the options menu or a swipe, cancels running countdowns, sets page,
 * resets start and forBimbo, and asks the model for one call constant. displayAuctions turns a
 * response map into arrayAuctions, installs the adapter, and wires infinite scrolling through
 * loadingMore and endLoading. displayWinAuctions and actionPayAuction handle the won-auctions flow
 * and then return the list to the main tab.
 */
package lanvavel.mabimbo.android.old.activities.encheres;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomListView;

import java.util.ArrayList;

/**
 * Auction activity
 */
 
public class EncheresActivity extends CustomFragmentActivity {
	/**
	 * A first-load response whose bimboLevel is below this value gets a non-cancelable dialog
	 * instead of a list, and its OK button leaves the screen.
	 */
	public static Integer LEVEL_MINIMUM = 5;
	/**
	 * These ids are matched against MenuItem ids in onOptionsItemSelected, where the int is
	 * compared with the unboxed Integer.
	 */
	public static Integer MENU_REFRESH = 1;
	public static Integer MENU_ENCHERES = 2;
	public static Integer MENU_MY_ENCHERES = 3;
	public static Integer MENU_A_VENIR = 4;
	/**
	 * These values are stored in page and compared with equals because page is an Integer object;
	 * PAGE_WIN is set only by the won-auctions flow, never by a tab switch.
	 */
	public static Integer PAGE_ENCHERES = 1;
	public static Integer PAGE_MY_ENCHERES = 2;
	public static Integer PAGE_A_VENIR = 3;
	public static Integer PAGE_WIN = 4;
	
	/**
	 * This stays true while a next-page request is pending, so displayAuctions appends rows
	 * instead of replacing them and the scroll listener does not start a second request.
	 */
	private Boolean loadingMore = false;
	/**
	 * Set once a page comes back with fewer than limit rows, or with none while loading more,
	 * which stops further scroll-triggered requests.
	 */
	private Boolean endLoading = false;
	
    private CustomFragmentActivity activity;
    
    /**
     * List view encheres
     */
    private CustomListView listViewEncheres;
    
    /**
     * Loading listview
     */
    private View listViewLoading;
    
    /**
     * Array auctions
     */
    public ArrayList<CustomMap> arrayAuctions;
    
    /**
     * Array count down
     */
    public ArrayList<CountDownTimer> arrayCountDownTimer;
    
    /**
     * Other params
     */
    public long time;
    /**
     * start is the paging offset; it grows by the row count of each list response and is reset to
     * 0 on every tab switch. limit is fixed at 10 in resume.
     */
    public Integer page, start, limit;
    /**
     * True only for the "my auctions" tab, on every path that sets it.
     */
    public Boolean forBimbo;
    public ProgressBar imageLoader;
    public ImageView bigClothe;
        
	@Override
	protected void resume() {
		this.model = new EncheresModel(this);
		this.layout = R.layout.encheres;
		this.activity = this;
		launch(true, false);
		// Everything below runs only when checkSession succeeds; otherwise the list, footer and
		// menus are never set up.
		if(checkSession()) {
			this.setActiveEventSwipe(true);
			this.addHistory();
			this.helpKey = "auction";
			
			/* Get list view */
			this.listViewEncheres = (CustomListView) this.findViewById(R.id.encheres_listView);
			
			/* Loading bar */
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The footer is inflated with no parent, added as a non-selectable footer and hidden
			// until a next page is requested. Adding a footer makes the ListView wrap its adapter
			// in a HeaderViewListAdapter, which later casts depend on. Older Android versions also
			// require footers to be added before setAdapter.
			listViewLoading = inflater.inflate(R.layout.ui_listview_footer, null, false);
			this.listViewEncheres.addFooterView(this.listViewLoading, null, false);
			this.listViewLoading.setVisibility(View.GONE);
			
			/* White filter */
			this.applyWhiteFilter(this.listViewEncheres, 1);
			
			/* Big clothe image view */
			this.bigClothe = (ImageView) this.findViewById(R.id.encheres_imageViewBig);
			
			/* Loading image */
			this.imageLoader = (ProgressBar) this.findViewById(R.id.enchers_image_loader);
			
			/* Global params */
			this.endLoading = false;
			this.loadingMore = false;
			// The page comes from the intent, defaulting to PAGE_ENCHERES; displayAuctions writes
			// the current page back so a later resume with this intent reopens the same tab.
			this.page = this.getIntent().getIntExtra("page", EncheresActivity.PAGE_ENCHERES);
			this.start = 0;
			this.limit = 10;
			this.forBimbo = false;
			
			/* Init Encheres SERVER CALL */
			if(this.page.equals(EncheresActivity.PAGE_A_VENIR)) {
				this.start = 0;
				this.forBimbo = false;
				this.model.runThread(EncheresModel.CALL_GET_CALENDAR);
				
			} else if(this.page.equals(EncheresActivity.PAGE_MY_ENCHERES)) {
				this.start = 0;
				this.forBimbo = true;
				this.model.runThread(EncheresModel.CALL_GET_NEXT_AUCTIONS);
				
			} else {
				this.model.runThread(EncheresModel.CALL_REFRESH_PAGE);
			}
			
			/* Top menu actions */
			this.addMenu(R.drawable.picto_auction_wait, this.getString(R.string.ENCHERES_TAB_BAR_WAIT), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Cancels the timers of the old rows before switching to another tab.
                    stopCountDown();
					
					page = EncheresActivity.PAGE_A_VENIR;
					start = 0;
					// Cleared so the coming response replaces the list rather than appending to
					// it.
					loadingMore = false;
					forBimbo = false;
					model.runThread(EncheresModel.CALL_GET_CALENDAR);
				}
			});
			this.addMenu(R.drawable.picto_auction_mine, this.getString(R.string.ENCHERES_TAB_BAR_MINE), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    stopCountDown();
					
					page = EncheresActivity.PAGE_MY_ENCHERES;
					start = 0;
					loadingMore = false;
					forBimbo = true;
					model.runThread(EncheresModel.CALL_GET_NEXT_AUCTIONS);
				}
			});
			this.addMenu(R.drawable.picto_auction_list, this.getString(R.string.ENCHERES_TAB_BAR_LIST), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    stopCountDown();
					
					page = EncheresActivity.PAGE_ENCHERES;
					start = 0;
					loadingMore = false;
					forBimbo = false;
					model.runThread(EncheresModel.CALL_REFRESH_PAGE);
				}
			});
		}
	}
    
    /**
     * Display auctions
     * @param _response
     */
    public void displayAuctions(CustomMap _response) {
    	// Keeps the intent in step with the tab shown, for the page read in resume.
    	this.getIntent().putExtra("page", this.page);
    	
    	/* Get infos */
    	this.time = _response.getLong("time");
    
        /* Set title */
        Typeface tf = U.getFontPacifico(this);
    	TextView textViewTitle = (TextView) this.findViewById(R.id.encheres_title);
    	
    	/* Test if title view exists */
    	if(textViewTitle != null) {
    		// The title is sized to 4.5% of the activity height; a 1920 px tall activity gives
    		// 86.4 px.
    		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityHeight * 4.5f / 100);
    		textViewTitle.setTypeface(tf); 
    		
    		
            /* Test page name to set its name */
            if(this.page.equals(EncheresActivity.PAGE_A_VENIR)) {
                textViewTitle.setText(getString(R.string.ENCHERES_TAB_BAR_WAIT));
            } else if(this.page.equals(EncheresActivity.PAGE_ENCHERES)) {
                textViewTitle.setText(getString(R.string.ENCHERES_TAB_BAR_LIST));
            } else if(this.page.equals(EncheresActivity.PAGE_MY_ENCHERES)) {
                textViewTitle.setText(getString(R.string.ENCHERES_TAB_BAR_MINE));
            } else if(this.page.equals(EncheresActivity.PAGE_WIN)) {
                textViewTitle.setText(getString(R.string.ENCHERES_TAB_BAR_WIN));
            }

    		
    		// With no auctions in a first-load response, an empty adapter replaces the old rows and
    		// a toast explains why; a further page with none only ends paging.
    		if(_response.get("auctions") == null) {
    			this.listViewLoading.setVisibility(View.GONE);
    			// An empty next page only ends paging: endLoading blocks further scroll requests
    			// and the rows already shown stay.
    			if(this.loadingMore) {
    				this.loadingMore = false;
    				this.endLoading = true;
    				return;
    			}
    			this.arrayAuctions = new ArrayList<CustomMap>();
	            this.listViewEncheres.setAdapter(new EncheresAdapter(this, this.arrayAuctions, this));
	            CustomToast.show(this, this.getString(R.string.ENCHERES_NOT_YET_AUCTION), false);
	            
    		} else {
    			/* Only on first load */
	            if(!this.loadingMore) {
	            	// A missing bimboLevel skips the level check. When the level is too low, the
	            	// return leaves the list untouched behind the dialog.
	            	if(_response.get("bimboLevel") != null) {
		            	if(_response.getInteger("bimboLevel") < EncheresActivity.LEVEL_MINIMUM) {
		            		/* Show level too low */
		            		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		                    alert.setCancelable(false);
		                    String title = this.getString(R.string.ENCHERES_ERROR_LEVEL, EncheresActivity.LEVEL_MINIMUM);
		                    alert.setMessage(title);
                            alert.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                    goBack();
                                }
                            });
                            alert.show();
                            return;
		            	}
	            	}
	            	
	            	/* Test if have auction win -> have to show popup */
            		if(_response.get("haveWinAuction") != null && _response.getBoolean("haveWinAuction")) {
            			/* Get resource */
            			Resources res = getResources();
            			
            			/* Make string */
            			String title = res.getString(R.string.ENCHERES_WIN_POPUP_INFOS, _response.getMap("winAuctions").getArray("array").size());
            			
            			/* Show toast */
            			CustomToast.show(this, title);
            			
            			/* Set page name */
            			this.page = EncheresActivity.PAGE_WIN;
            			
            			/* Call to get auctions win */
            			this.model.runThread(EncheresModel.CALL_GET_WIN_AUCTIONS);
            			
            			/* Stop */
            			return;
            		}
	            }
	            
            	// Paging applies only to the main and mine tabs with nbAuctions above 0. For
            	// example, starting at 0, a 10-row response gives start 10 and endLoading false; a
            	// following 4-row response gives start 14 and endLoading true.
            	if((this.page.equals(EncheresActivity.PAGE_ENCHERES) || this.page.equals(EncheresActivity.PAGE_MY_ENCHERES)) && _response.getInteger("nbAuctions") > 0) {
            		this.endLoading = _response.getMap("auctions").getArrayOfCustomMap("array").size() == this.limit ? false : true;
            		this.start += _response.getMap("auctions").getArrayOfCustomMap("array").size();
            		
            		/* Append when loading more */
            		if(this.loadingMore) {
            			// Rows are appended to arrayAuctions without installing a new adapter; the
            			// notifyDataSetChanged call below then refreshes the list. Clearing
            			// loadingMore lets the next scroll to the end request again.
            			this.arrayAuctions.addAll(_response.getMap("auctions").getArrayOfCustomMap("array"));
            			this.listViewLoading.setVisibility(View.GONE);
		    			this.loadingMore = false;
            		} else {
		    			this.arrayAuctions = _response.getMap("auctions").getArrayOfCustomMap("array");
			            this.listViewEncheres.setAdapter(new EncheresAdapter(this, this.arrayAuctions, this));
            		}
            		
                    
            	} else if(this.page.equals(EncheresActivity.PAGE_A_VENIR)) {
	                this.arrayAuctions = _response.getMap("auctions").getArrayOfCustomMap("array");
		            this.listViewEncheres.setAdapter(new EncheresAdapter(this, this.arrayAuctions, this));
	            
            	} else {
					// This is reached, for example, when nbAuctions is 0 on the main or mine tab,
					// or when page is PAGE_WIN; it shows an empty list and the "no auction yet"
					// toast.
					this.listViewLoading.setVisibility(View.GONE);
	            	this.arrayAuctions = new ArrayList<CustomMap>();
		            this.listViewEncheres.setAdapter(new EncheresAdapter(this, this.arrayAuctions, this));
		            CustomToast.show(this, this.getString(R.string.ENCHERES_NOT_YET_AUCTION), false);
            	}
            	
	            /* Refresh list view adapter */
	            HeaderViewListAdapter hlva = (HeaderViewListAdapter) this.listViewEncheres.getAdapter();
	            BaseAdapter adapter = (BaseAdapter) hlva.getWrappedAdapter();
	            adapter.notifyDataSetChanged();
	            
	            
	            
	            /* Test page */
	            if(!this.page.equals(EncheresActivity.PAGE_A_VENIR)) {
		            /* Scroller to get more auctions if needed */
	            	this.listViewEncheres.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						     // use firstVisibleItem to load more data
							int lastInScreen = firstVisibleItem + visibleItemCount;
	                        // totalItemCount includes the footer row. With 10 rows,
	                        // firstVisibleItem 6 and visibleItemCount 5 give lastInScreen 11,
	                        // which equals the total, so the footer is in view. Setting
	                        // loadingMore before the request blocks repeat triggers from later
	                        // scroll callbacks.
	                        if((lastInScreen == totalItemCount) && !EncheresActivity.this.loadingMore && !EncheresActivity.this.endLoading) {
	                        	EncheresActivity.this.listViewLoading.setVisibility(View.VISIBLE);
			    				EncheresActivity.this.loadingMore = true;
			    				if(!EncheresActivity.this.page.equals(EncheresActivity.PAGE_A_VENIR))
			    					EncheresActivity.this.model.runThread(EncheresModel.CALL_GET_NEXT_AUCTIONS);
	                        }
						}
					});
	            } else {
	            	// The upcoming tab has no paging, so the footer is hidden and any listener
	            	// left from a previous tab is removed.
	            	this.listViewLoading.setVisibility(View.GONE);
	            	this.listViewEncheres.setOnScrollListener(null);
	            }
	            
	            /* Test page to know if can continue or not */
	            this.listViewEncheres.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
						/* Not on calendar or win page */
						if(!EncheresActivity.this.page.equals(EncheresActivity.PAGE_A_VENIR) && !EncheresActivity.this.page.equals(EncheresActivity.PAGE_WIN)) {
                            // Navigation happens only from the main and mine tabs; taps on the
                            // upcoming or won pages do nothing.
                            stopCountDown();
							
							/* Go to detail page */
							CustomMap data = new CustomMap();
							// Response keys are renamed for the detail screen: produitId becomes
							// productId, eid becomes auctionId and nom becomes name, while rarete,
							// fin and img keep their names.
							data.put("productId", EncheresActivity.this.arrayAuctions.get(position).getString("produitId"));
							data.put("auctionId", EncheresActivity.this.arrayAuctions.get(position).getString("eid"));
							data.put("name", EncheresActivity.this.arrayAuctions.get(position).getString("nom"));
							data.put("rarete", EncheresActivity.this.arrayAuctions.get(position).getString("rarete"));
							data.put("fin", EncheresActivity.this.arrayAuctions.get(position).getString("fin"));
							data.put("img", EncheresActivity.this.arrayAuctions.get(position).getString("img"));
							EncheresActivity.this.goToActivity(EncheresActivity.this, EncheresDetailsActivity.class, data, true);
						}
					}
				});
    		}
    	}
    }
    
    /**
     * On show more to go to detail auction activity
     */
    public void onShowMore(int pos) {
        // This makes the same detail navigation as an item tap, but without the page check, so it
        // also works from the upcoming and won pages.
        stopCountDown();
        
        /* Go to detail page */
        CustomMap data = new CustomMap();
        data.put("productId", this.arrayAuctions.get(pos).getString("produitId"));
        data.put("auctionId", this.arrayAuctions.get(pos).getString("eid"));
        data.put("name", this.arrayAuctions.get(pos).getString("nom"));
        data.put("rarete", this.arrayAuctions.get(pos).getString("rarete"));
        data.put("fin", this.arrayAuctions.get(pos).getString("fin"));
        data.put("img", this.arrayAuctions.get(pos).getString("img"));
        this.goToActivity(this, EncheresDetailsActivity.class, data, true);
    }
    
    /**
     * Action pay auction
     * @param _response
     */
    public void actionPayAuction(CustomMap _response) {
    	/* Check payWinAuctionForBimbo */
        if(U.isBoolean(_response.get("payWinAuctionForBimbo")) && !_response.getBoolean("payWinAuctionForBimbo")) {
        	// Only an explicit false counts as failure. staticError 0 shows noBo with the popup
        	// title and 1 shows a toast, while other codes show nothing. A true value, or one that
        	// is not a boolean, takes the success branch.
        	if(_response.getInteger("staticError") == 0) {
        		this.noBo(this.getString(R.string.ENCHERES_WIN_POPUP_TITLE));
        		
        	} else if(_response.getInteger("staticError") == 1) {
        		CustomToast.show(this, this.getString(R.string.ENCHERES_NOT_YET_AUCTION), false);
        	}
            
        } else {
        	/* Active */
        	CustomToast.show(this, this.getString(R.string.ENCHERES_WIN_SUCCESS), true);

            // After a successful payment the main tab is reloaded from offset 0 through the
            // next-auctions call rather than the refresh call used elsewhere for that tab.
            stopCountDown();
        	
            /* Go back to main */
            this.page = EncheresActivity.PAGE_ENCHERES;
            this.start = 0;
            this.forBimbo = false;
            this.model.runThread(EncheresModel.CALL_GET_NEXT_AUCTIONS);
        }
    }
    
    /**
     * Display win auctions
     * @param _response
     */
    public void displayWinAuctions(CustomMap _response) {
    	/* Remove menus */
    	this.removeMenu(new int[]{2, 1, 0}); // from the last: each removal moves the entries after it up
    	
    	/* Add validation button */
    	this.addMenu(R.drawable.game_picto_valid, R.string.VALIDER, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.runThread(EncheresModel.CALL_PAY_AUCTION);
			}
		});
    	
    	/* Add back button */
    	this.addMenu(R.drawable.encheres_bt_back, R.string.ENCHERES_TAB_BAR_BACK, EncheresActivity.class);
    	
    	/* Show button */
    	this.showValidButton();
    	
    	/* Set arrayAuctions */
    	this.arrayAuctions = _response.getMap("winAuctions").getArrayOfCustomMap("array");
    	
    	/* Update list view */
        /* Set title */
        Typeface tf = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.FONT_PACIFICO));
    	// Unlike displayAuctions, this has no null check on the title view.
    	TextView textViewTitle = (TextView) this.findViewById(R.id.encheres_title);
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityHeight * 4.5f / 100);
		textViewTitle.setTypeface(tf); 
		textViewTitle.setText(this.getString(R.string.ENCHERES_TAB_BAR_WIN));
		// PAGE_WIN makes item taps do nothing and leaves swipes with no effect.
		this.page = EncheresActivity.PAGE_WIN;
    	
		/* Refresh adapter */
        this.listViewEncheres.setAdapter(new EncheresAdapter(this, this.arrayAuctions, this));
        
        /* Refresh list view adapter */
        HeaderViewListAdapter hlva = (HeaderViewListAdapter) this.listViewEncheres.getAdapter();
        BaseAdapter adapter = (BaseAdapter) hlva.getWrappedAdapter();
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Every selection first clears loadingMore so the next response replaces the list.
     * MENU_REFRESH keeps the current page and forBimbo and only resets the offset. Unknown ids
     * return false so the framework can handle them.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	/* No longer loading more */
    	this.loadingMore = false;
    	
		/* Get id of current selected item */
        int id = item.getItemId();
        
        /* Refresh */
        if(id == EncheresActivity.MENU_REFRESH) {
        	this.start = 0;
            this.model.runThread(EncheresModel.CALL_GET_NEXT_AUCTIONS);
            
        } else if(id == EncheresActivity.MENU_ENCHERES) {
        	this.page = EncheresActivity.PAGE_ENCHERES;
        	this.start = 0;
        	this.forBimbo = false;
            this.model.runThread(EncheresModel.CALL_GET_NEXT_AUCTIONS);
            
        } else if(id == EncheresActivity.MENU_MY_ENCHERES) {
        	this.page = EncheresActivity.PAGE_MY_ENCHERES;
        	this.start = 0;
        	this.forBimbo = true;
            this.model.runThread(EncheresModel.CALL_GET_NEXT_AUCTIONS);

        } else if(id == EncheresActivity.MENU_A_VENIR) {
        	/* Stop all timers */
        	for(CountDownTimer cdt : this.arrayCountDownTimer) {
        		if(cdt != null)
        			cdt.cancel();
        	}
        	
        	this.page = EncheresActivity.PAGE_A_VENIR;
        	this.start = 0;
        	this.forBimbo = false;
            this.model.runThread(EncheresModel.CALL_GET_CALENDAR);

        } else {
        	return false;
        }
		return true;    
	}
    
    @Override
    protected void onDestroy() {
    	// Running timers are cancelled once the activity is destroyed so they stop ticking.
    	super.onDestroy();
    	
    	/* Stop all timers if exists */
    	if(this.arrayCountDownTimer != null) {
    		for(CountDownTimer cdt : this.arrayCountDownTimer) {
    			if(cdt != null)
    				cdt.cancel();
    		}
    	}	
    }

    /**
     * Cancels each timer and tolerates a null list or null entries, but leaves the list itself in
     * place.
     */
    private void stopCountDown() {
        /* Stop all timers if exists */
        if(this.arrayCountDownTimer != null) {
            for(CountDownTimer cdt : this.arrayCountDownTimer) {
                if(cdt != null)
                    cdt.cancel();
            }
        }
    }

	@Override
	protected void onSwipeLeftEvent() {
		U.log("LEFT");
		
		/* ENCHERES -> MY ENCHERES -> A VENIR */
		if(this.page.equals(EncheresActivity.PAGE_ENCHERES) || this.page.equals(EncheresActivity.PAGE_MY_ENCHERES)) {

            stopCountDown();
        	
        	/* Reset start */
        	this.start = 0;
        	
        	if(this.page.equals(EncheresActivity.PAGE_ENCHERES)) {
        		this.page = EncheresActivity.PAGE_MY_ENCHERES;
        		this.forBimbo = true;
        		this.model.runThread(EncheresModel.CALL_GET_NEXT_AUCTIONS);
        		
        	} else if(this.page.equals(EncheresActivity.PAGE_MY_ENCHERES)) {
        		this.page = EncheresActivity.PAGE_A_VENIR;
        		this.forBimbo = false;
        		this.model.runThread(EncheresModel.CALL_GET_CALENDAR);
        		
        	}
		}
	}

	@Override
	protected void onSwipeRightEvent() {
		U.log("RIGHT");
		
		/* A VENIR -> MON ENCHERE -> ENCHERES */
		if(this.page.equals(EncheresActivity.PAGE_A_VENIR) || this.page.equals(EncheresActivity.PAGE_MY_ENCHERES)) {

            stopCountDown();
        	
        	/* Reset start */
        	this.start = 0;
        	
        	if(this.page.equals(EncheresActivity.PAGE_A_VENIR)) {
        		this.page = EncheresActivity.PAGE_MY_ENCHERES;
        		this.forBimbo = true;
        		this.model.runThread(EncheresModel.CALL_GET_NEXT_AUCTIONS);
        		
        	} else if(this.page.equals(EncheresActivity.PAGE_MY_ENCHERES)) {
        		this.page = EncheresActivity.PAGE_ENCHERES;
        		this.forBimbo = false;
        		this.model.runThread(EncheresModel.CALL_REFRESH_PAGE);
        		
        	}
		}
	}
	
	/**
	 * Override valid button and pay
	 */
	@Override
	public void onValidAction(View v) {
		// The parent's handling runs first, then the payment call, the same one the validation
		// menu entry sends.
		super.onValidAction(v);
		
		this.model.runThread(EncheresModel.CALL_PAY_AUCTION);
	}
}
