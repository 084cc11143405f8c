/*
 * Holds one clothing item for the dressing feature: an id, a name, a category, image and thumbnail
 * paths, an action map, an attic flag, a ratio and a string key. The key is compared with the two
 * constants to mark the item as a shop entry or a "none" entry. All other state is plain get and
 * set.
 */
package lanvavel.mabimbo.android.models.Entities;

import lanvavel.mabimbo.android.helpers.MapObject;

public class DressingCloth {

    public final static String KEY_SHOP = "shop";
    public final static String KEY_NONE = "none";

	private int mId;
	private String mName;
	private int mCategoryId;
	private String mImage;
	private String mThumb;
	private MapObject mActions;
    private boolean mIsAttic;
    private String mKey;

	private int mRatio;
	
	/**
	 * These defaults keep the key non-null, so isShop and isNone do not throw unless setKey is
	 * later given null. The ratio starts at 1 rather than 0.
	 */
	public DressingCloth() {
		mIsAttic = false;
        mKey = "";
		mRatio = 1;
	}
	
	public MapObject getActions() {
		return mActions;
	}
	
	public void setActions(MapObject actions) {
		mActions = actions;
	}
	
	public int getCategoryId() {
		return mCategoryId;
	}
	
	public void setCategoryId(int categoryId) {
		mCategoryId = categoryId;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setId(int id) {
		mId = id;
	}
	
	public String getImage() {
		return mImage;
	}
	
	public void setImage(String image) {
		mImage = image;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public int getRatio() {
		return mRatio;
	}
	
	public void setRatio(int ratio) {
		mRatio = ratio;
	}
	
	public String getThumb() {
		return mThumb;
	}
	
	public void setThumb(String thumb) {
		mThumb = thumb;
	}
	
	@Override
	public String toString() {
		// Thumb, actions, the attic flag and the key are left out of this string.
		return mId + ", " + mName + ", " + mCategoryId + ", " + mImage + ", " + mRatio;
	}

    public boolean isAttic()
    {
        return mIsAttic;
    }

    public void setAttic(boolean isAttic)
    {
        mIsAttic = isAttic;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    /**
     * Exact, case-sensitive match, so a key such as "shop-1" returns false.
     */
    public boolean isShop() {
        return mKey.equals(KEY_SHOP);
    }

    public boolean isNone() {
        return mKey.equals(KEY_NONE);
    }
}
