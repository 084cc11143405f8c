/*
 * Lets the user browse a list of ids fetched through ParadeModel, shown either as portraits or, on
 * the housing page, as scenery pictures, and rate each one with three star buttons that send notes
 * 0, 1 or 3. onCreate reads the destination id and page from the intent, picks a background and
 * asks the model for a list; the model answers through onLoad, onLogementList, onLogementInfo and
 * onVote. Every navigation and vote path shares mBimboList and mCurrentPosition, and
 * mBimboListNote remembers known notes by id so the stars show earlier votes. An accepted vote
 * moves on in the last browsing direction, and tutorial steps hook into loading and the third
 * accepted vote.
 */
package lanvavel.mabimbo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.helpers.ViewUtils;
import lanvavel.mabimbo.android.models.ParadeModel;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ParadeActivity extends ApplicationActivity implements ParadeModel.OnParadeModelListener
{
	/**
	 * Values of mCurrentPage; also stored in the intent's "currentPage" extra and sent to the
	 * podium screen.
	 */
	public static final int PAGE_PARADE_BIMBO = 0;
	public static final int PAGE_PARADE_HOUSING = 1;
	
	/**
	 * Ids in server order; mCurrentPosition indexes into this list.
	 */
	private List<Integer> mBimboList = new ArrayList<>();
	/**
	 * Maps an id to the note already given (0, 1 or 3); a missing id reads as -1, meaning not yet
	 * rated.
	 */
	private SparseIntArray mBimboListNote = new SparseIntArray();
	
	private ImageView
			mNextButton,
			mPreviousButton,
			mBimboView;
	private ImageButton
			mStar0,
			mStar1,
			mStar2;
	private ProgressBar mLoader;
	private LinearLayout mVoteLayout;
	
	/**
	 * mLastNote holds the note sent by the latest vote request so onVote can record it once the
	 * server accepts.
	 */
	private int
			mCurrentPosition = 0,
			mLastNote = -1;
	
	/**
	 * Direction of the last move; it steers preload and the move that follows an accepted vote.
	 */
	private boolean mIsNext = true;
	
	private ParadeModel mModel;
	private int mParadeDestId = 0;
	private int mCurrentPage = 0;
	/**
	 * Sent as the third argument of every vote; reset to 1 by onLoad and replaced by the
	 * "favourite" value in onLogementInfo.
	 */
	private int mCurrentVoteType = 1;
	/**
	 * Counts accepted votes for this activity instance; the tutorial check in onVote runs once it
	 * reaches 3.
	 */
	private int mVoteCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parade);
		
		// Both extras default to 0, so a bare intent opens destination 0 on the portrait page.
		mParadeDestId = getIntent().getIntExtra("defileDestId", 0);
		mCurrentPage = getIntent().getIntExtra("currentPage", 0);
		
		setMHelpKey("election:" + mParadeDestId);
		getInfoActivity(1, getMHelpKey());
		
		// Ids other than 2, 3 and 5 get the classic background; for id 0, onLoad and
		// onLogementList may replace it after loading.
		switch(mParadeDestId)
		{
			case 2:
				setBackground(R.drawable.parade_halloween_bg);
				break;
			case 3:
				setBackground(R.drawable.parade_christmas_bg);
				break;
			case 5:
				setBackground(R.drawable.parade_steampunk_bg);
				break;
			default:
				setBackground(R.drawable.defile_classic_bg);
				break;
		}
		
		addMenu(R.drawable.picto_podium, R.string.DEFILE_TAB_BAR_PODIUM, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = getIntent(ParadePodiumActivity.class);
				intent.putExtra("podiumDestId", mParadeDestId);
				intent.putExtra("podiumPage", mCurrentPage);
				goTo(intent);
			}
		});
		
		mLoader = (ProgressBar) findViewById(R.id.parade_loader);
		mVoteLayout = (LinearLayout) findViewById(R.id.parade_vote);
		
		mStar0 = (ImageButton) findViewById(R.id.parade_star_0);
		ViewUtils.addFilterBackground(mStar0);
		mStar1 = (ImageButton) findViewById(R.id.parade_star_1);
		ViewUtils.addFilterBackground(mStar1);
		mStar2 = (ImageButton) findViewById(R.id.parade_star_2);
		ViewUtils.addFilterBackground(mStar2);
		
		mBimboView = (ImageView) findViewById(R.id.parade_bimbo);
		mPreviousButton = (ImageView) findViewById(R.id.parade_previous);
		mNextButton = (ImageView) findViewById(R.id.parade_next);
		
		mModel = new ParadeModel(this);
		mModel.setClassName(mParadeDestId);
		
		// The portrait/housing switch exists only for destination 0 outside the tutorial; every
		// other case always loads the portrait list.
		if(mParadeDestId == 0 && !Tutorial.hasTuto(this))
		{
			final ImageButton pageChoice = addFabButton(mCurrentPage == PAGE_PARADE_BIMBO ? R.drawable.picto_parade_deco : R.drawable.picto_parade_parade);
			pageChoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if(mCurrentPage == PAGE_PARADE_BIMBO)
					{
						mCurrentPage = PAGE_PARADE_HOUSING;
						pageChoice.setImageResource(R.drawable.picto_parade_parade);
						// Clears the old picture so it is not left on screen while the housing
						// list and scene are fetched.
						mBimboView.setImageResource(0);
						mModel.getLogementBimboList();
					}
					else
					{
						mCurrentPage = PAGE_PARADE_BIMBO;
						pageChoice.setImageResource(R.drawable.picto_parade_deco);
						mModel.load();
					}
					// Keeps the intent's "currentPage" extra in step with the page now shown.
					getIntent().putExtra("currentPage", mCurrentPage);
				}
			});
			
			if(mCurrentPage == PAGE_PARADE_BIMBO)
			{
				pageChoice.setImageResource(R.drawable.picto_parade_deco);
				mModel.load();
			}
			else
			{
				pageChoice.setImageResource(R.drawable.picto_parade_parade);
				mModel.getLogementBimboList();
			}
		}
		else
		{
			mModel.load();
		}
	}
	
	@Override
	public void onLoad(JSONMap response)
	{
		// Any portrait list response resets to the portrait page with vote type 1, whichever
		// request started it.
		mCurrentVoteType = 1;
		mCurrentPage = PAGE_PARADE_BIMBO;
		if(mParadeDestId == 0)
		{
			if(response.getBoolean("isFinal"))
			{
				setBackground(R.drawable.defile_final_bg);
			}
			else
			{
				setBackground(R.drawable.defile_classic_bg);
			}
		}
		
		mCurrentPosition = 0;
		mBimboList.clear();
		
		List<MapObject> bimboList = response.getListMapObject("bimboList");
		
		// An empty list hides the loader, vote bar and arrows and shows a notice;
		// loadCurrentBimboParade then does nothing.
		if(bimboList.isEmpty())
		{
			mLoader.setVisibility(View.GONE);
			mVoteLayout.setVisibility(View.GONE);
			
			mNextButton.setVisibility(View.GONE);
			mPreviousButton.setVisibility(View.GONE);
			
			CustomToast.show(this, getString(R.string.DEFILE_NOBODY), false);
		}
		else
		{
			for(MapObject map : bimboList)
			{
				mBimboList.add(map.getInt("bimboid"));
			}
		}
		
		// "haveVoteFor" is a boolean when there is nothing to read; otherwise it is an object of
		// id to note, e.g. {"12":"3"} stores note 3 for id 12. Keys and values go through
		// Integer.parseInt, so non-numeric text throws NumberFormatException. The cache is never
		// cleared, so entries from earlier loads stay.
		if(!response.isBoolean("haveVoteFor"))
		{
			MapObject bimboNote = response.getJsonMapObject("haveVoteFor");
			
			for(Map.Entry<String, Object> map : bimboNote.entrySet())
			{
				mBimboListNote.put(Integer.parseInt(map.getKey()), Integer.parseInt(map.getValue().toString()));
			}
		}
		
		if(!mBimboList.isEmpty())
		{
			mVoteLayout.setVisibility(View.VISIBLE);
		}
		
		loadCurrentBimboParade();
		
		// During the tutorial the back button is turned off, and at level 25 a hint notification
		// is shown.
		if(Tutorial.hasTuto(this))
		{
			Tutorial tutorial = Tutorial.getInstance();
			int level = tutorial.getLevel(this);
			
			disableBackButton();
			
			if(level == 25)
			{
				CustomNotification notif = new CustomNotification(this, getString(R.string.TUTO_4_1_NOTIF_1));
				notif.show();
			}
		}
	}
	
	@Override
	public void onLogementList(JSONMap response)
	{
		// Unlike onLoad, an empty list here shows no notice; only the vote bar is hidden.
		mCurrentPage = PAGE_PARADE_HOUSING;
		mCurrentPosition = 0;
		
		mBimboList.clear();
		
		List<MapObject> bimboList = response.getListMapObject("bimboList");
		
		for(MapObject map : bimboList)
		{
			mBimboList.add(map.getInt("bimboid"));
		}
		
		if(mParadeDestId == 0)
		{
			if(response.getBoolean("isFinal"))
			{
				setBackground(R.drawable.defile_final_bg);
			}
			else
			{
				setBackground(R.drawable.defile_classic_bg);
			}
		}
		
		if(!mBimboList.isEmpty())
		{
			// The scene itself arrives later in onLogementInfo for the entry at mCurrentPosition.
			mModel.getLogement(mBimboList.get(mCurrentPosition));
		}
		else
		{
			mVoteLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onLogementInfo(JSONMap response)
	{
		// Housing votes use the "favourite" value as their vote type.
		mCurrentVoteType = response.getInt("favourite");
		
		mVoteLayout.setVisibility(View.VISIBLE);
		mLoader.setVisibility(View.VISIBLE);
		
		// The scene URL combines the current id, the response's sceneryId and the destination id,
		// and the image is sized to the screen height.
		getMImage()
				.load(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + mBimboList.get(mCurrentPosition) + "-sceneryId:" + response.getInt("sceneryId") + "-destId:" + mParadeDestId + ".jpg")
				.resize(0, getResources().getDisplayMetrics().heightPixels)
				.loader(mLoader)
				.into(mBimboView);
		
		// A non-integer "haveVoteTo" counts as -1, so all stars are lit and voting is enabled.
		int note = response.isInt("haveVoteTo") ? response.getInt("haveVoteTo") : -1;
		
		// Note 0 keeps only the first star lit, 1 the second, and 3 the third; each locks voting.
		// Any other value lights all three and unlocks them.
		if(note == 0)
		{
			mStar0.setImageResource(R.drawable.star_0);
			mStar1.setImageResource(R.drawable.star_disable_1);
			mStar2.setImageResource(R.drawable.star_disable_2);
			disableVote();
		}
		else if(note == 1)
		{
			mStar0.setImageResource(R.drawable.star_disable_0);
			mStar1.setImageResource(R.drawable.star_1);
			mStar2.setImageResource(R.drawable.star_disable_2);
			disableVote();
		}
		else if(note == 3)
		{
			mStar0.setImageResource(R.drawable.star_disable_0);
			mStar1.setImageResource(R.drawable.star_disable_1);
			mStar2.setImageResource(R.drawable.star_2);
			disableVote();
		}
		else
		{
			mStar0.setImageResource(R.drawable.star_0);
			mStar1.setImageResource(R.drawable.star_1);
			mStar2.setImageResource(R.drawable.star_2);
			enableVote();
		}
	}
	
	@Override
	public void onVote(JSONMap response)
	{
		// Only portrait votes are cached here; on the housing page the stored note comes back from
		// the server through "haveVoteTo" when the entry is shown again.
		if(response.getBoolean("vote"))
		{
			mVoteCount++;
			// On the bimbo page, stores the note that was just accepted under the current bimbo's
			// id before moving on, so the locked stars show again on return. mLastNote is set by
			// the onVote* handler that made the request.
			if(mCurrentPage == PAGE_PARADE_BIMBO)
			{
				mBimboListNote.put(mBimboList.get(mCurrentPosition), mLastNote);
			}
			
			// Continues in the direction the user was browsing, so a rating also advances to the
			// next entry.
			if(mIsNext)
			{
				onNext(null);
			}
			else
			{
				onPrevious(null);
			}
			
			// Uses >= rather than ==, so each accepted vote after the third also checks the
			// tutorial level.
			if(mVoteCount >= 3)
			{
				if(Tutorial.hasTuto(this))
				{
					Tutorial	tutorial = Tutorial.getInstance(this);
					if(tutorial.getLevel() == 25)
					{
						CustomNotification.clear();
						tutorial.next(this);
						
						RelativeLayout objective = (RelativeLayout) getMToolbarView().findViewById(R.id.main_menu_1);
						tutorial
								.setStopTuto()
								.setView(objective)
								.setOnActionClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v)
									{
										goTo(ObjectiveActivity.class);
									}
								})
								.show(getSupportFragmentManager());
					}
				}
			}
		}
		else if(response.isInt("vote"))
		{
			switch(response.getInt("vote"))
			{
				case 0:
					CustomToast.show(this, getString(R.string.PROFIL_VOTE_SAME_BIMBO));
					break;
				case 1:
					CustomToast.show(this, getString(R.string.PROFIL_VOTE_LESS_LEVEL));
					break;
				case 2:
					CustomToast.show(this, getString(R.string.PROFIL_VOTE_WRONG_IP));
					break;
				case 3:
					CustomToast.show(this, getString(R.string.PROFIL_VOTE_WRONG_TYPE));
					break;
				case 4:
					CustomToast.show(this, getString(R.string.PROFIL_VOTE_CRON_IS_RUN));
					break;
				case 5:
					CustomToast.show(this, getString(R.string.PROFIL_VOTE_ALREADY_DO));
					break;
				case 6:
					CustomToast.show(this, getString(R.string.PROFIL_VOTE_WRONG_NOTE));
					break;
				case 7:
					CustomToast.show(this, getString(R.string.PROFIL_VOTE_WRONG_PARAMS));
					break;
			}
		}
	}
	
	public void onPrevious(@Nullable View view)
	{
		// Wraps to the last entry, e.g. size 4 at position 0 gives -1 and then 3. On an empty list
		// the position stays at -1 until onNext resets it to 0.
		mCurrentPosition--;
		mIsNext = false;
		
		if(mCurrentPosition < 0)
		{
			mCurrentPosition = mBimboList.size() - 1;
		}
		
		if(mCurrentPage == PAGE_PARADE_BIMBO)
		{
			loadCurrentBimboParade();
		}
		else
		{
			mBimboView.setImageResource(0);
			if(!mBimboList.isEmpty())
			{
				mModel.getLogement(mBimboList.get(mCurrentPosition));
			}
		}
	}
	
	public void onNext(@Nullable View view)
	{
		// The direction is set before loading so preload fetches ahead of the move.
		mIsNext = true;
		mCurrentPosition++;
		
		// Wraps to the first entry. On an empty list this leaves position 0, and
		// nothing is then loaded on either page.
		if(mCurrentPosition >= mBimboList.size())
		{
			mCurrentPosition = 0;
		}
		
		if(mCurrentPage == PAGE_PARADE_BIMBO)
		{
			loadCurrentBimboParade();
		}
		else
		{
			mBimboView.setImageResource(0);
			if(!mBimboList.isEmpty())
			{
				mModel.getLogement(mBimboList.get(mCurrentPosition));
			}
		}
	}
	
	/**
	 * Shows the current portrait, prefetches three more in the browsing direction, and sets the
	 * stars from the note cache.
	 */
	private void loadCurrentBimboParade()
	{
		if(!mBimboList.isEmpty())
		{
			mLoader.setVisibility(View.VISIBLE);
			getMImage()
					.load(Global.getUrlBimboById(mBimboList.get(mCurrentPosition)))
					.resize(0, getResources().getDisplayMetrics().heightPixels)
					.loader(mLoader)
					.into(mBimboView);
			
			preload(3);
			
			// Uses -1 as the default so an id with no known note leaves voting enabled.
			int note = mBimboListNote.get(mBimboList.get(mCurrentPosition), -1);
			
			if(note == 0)
			{
				mStar0.setImageResource(R.drawable.star_0);
				mStar1.setImageResource(R.drawable.star_disable_1);
				mStar2.setImageResource(R.drawable.star_disable_2);
				disableVote();
			}
			else if(note == 1)
			{
				mStar0.setImageResource(R.drawable.star_disable_0);
				mStar1.setImageResource(R.drawable.star_1);
				mStar2.setImageResource(R.drawable.star_disable_2);
				disableVote();
			}
			else if(note == 3)
			{
				mStar0.setImageResource(R.drawable.star_disable_0);
				mStar1.setImageResource(R.drawable.star_disable_1);
				mStar2.setImageResource(R.drawable.star_2);
				disableVote();
			}
			else
			{
				mStar0.setImageResource(R.drawable.star_0);
				mStar1.setImageResource(R.drawable.star_1);
				mStar2.setImageResource(R.drawable.star_2);
				enableVote();
			}
		}
	}
	
	/**
	 * Both enabled and clickable are cleared so the star buttons neither look nor act tappable.
	 */
	private void disableVote()
	{
		mStar0.setEnabled(false);
		mStar1.setEnabled(false);
		mStar2.setEnabled(false);
		
		mStar0.setClickable(false);
		mStar1.setClickable(false);
		mStar2.setClickable(false);
	}
	
	private void enableVote()
	{
		mStar0.setEnabled(true);
		mStar1.setEnabled(true);
		mStar2.setEnabled(true);
		
		mStar0.setClickable(true);
		mStar1.setClickable(true);
		mStar2.setClickable(true);
	}
	
	
	/**
	 * mLastNote must be set before the request, since onVote reads it when the answer arrives.
	 */
	public void onVoteZero(View view)
	{
		mLastNote = 0;
		mModel.vote(mBimboList.get(mCurrentPosition), 0, mCurrentVoteType);
	}
	
	public void onVoteOne(View view)
	{
		mLastNote = 1;
		mModel.vote(mBimboList.get(mCurrentPosition), 1, mCurrentVoteType);
	}
	
	public void onVoteTwo(View view)
	{
		// The third star sends note 3, not 2, which is the value the star display checks for.
		mLastNote = 3;
		mModel.vote(mBimboList.get(mCurrentPosition), 3, mCurrentVoteType);
	}
	
	// Prefetches the next images in the browsing direction, wrapping around the list
	private void preload(int nb)
	{
		for(int i = 1; i <= nb; i++)
		{
			if(mIsNext)
			{
				if(mCurrentPosition + i < mBimboList.size())
				{
					// fetch only warms the image cache; nothing is drawn.
					getMImage()
							.load(Global.getUrlBimboById(mBimboList.get(mCurrentPosition + i)))
							.resize(0, getResources().getDisplayMetrics().heightPixels)
							.fetch();
				}
				else
				{
					// Wraps past the end, e.g. size 5, position 3: i = 2 gives index 0 and i = 3
					// gives 1. The upper bound stops a second wrap on short lists: size 2,
					// position 1, i = 3 gives 2, which is skipped.
					if(((mCurrentPosition + i) - mBimboList.size()) >= 0 && ((mCurrentPosition + i) - mBimboList.size()) < mBimboList.size())
					{
						getMImage()
								.load(Global.getUrlBimboById(mBimboList.get((mCurrentPosition + i) - mBimboList.size())))
								.resize(0, getResources().getDisplayMetrics().heightPixels)
								.fetch();
					}
				}
			}
			else
			{
				if(mCurrentPosition - i >= 0)
				{
					getMImage()
							.load(Global.getUrlBimboById(mBimboList.get(mCurrentPosition - i)))
							.resize(0, getResources().getDisplayMetrics().heightPixels)
							.fetch();
				}
				else
				{
					// Wraps before the start, e.g. size 5, position 1: i = 2 gives index 4 and i =
					// 3 gives 3. When the list is shorter than the step, as with size 2, position
					// 0, i = 3 giving -1, nothing is fetched.
					if((mCurrentPosition - i) + mBimboList.size() >= 0)
					{
						getMImage()
								.load(Global.getUrlBimboById(mBimboList.get((mCurrentPosition - i) + mBimboList.size())))
								.resize(0, getResources().getDisplayMetrics().heightPixels)
								.fetch();
					}
				}
			}
		}
	}
}
