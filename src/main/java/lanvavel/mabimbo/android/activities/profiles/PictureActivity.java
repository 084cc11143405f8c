/*
 * Shows one profile's photo album in a swipeable pager, with a page counter, title and
 * description, and lets the owner pay to retake the photo being viewed. onCreate asks the model to
 * load bimboId, and onLoad rebuilds the menu, reads the price and album list into Picture objects,
 * and wires the pager. The next and previous buttons, and left and right swipes, replace bimboId
 * with the neighbouring id and load again. currentPosition, updated as the pager scrolls, is
 * shared by the info dialog and the retake request, and onTakePicture handles the server's verdict
 * on a retake.
 */
package lanvavel.mabimbo.android.activities.profiles;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.profiles.PictureAdapter;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.models.Entities.Picture;
import lanvavel.mabimbo.android.models.profiles.PictureModel;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends ProfileActivity implements PictureModel.OnPictureModelListener
{
    private PictureModel model;

    private MapObject album;
    private List<Picture> pictureList;
    /**
     * Index into pictureList of the page on screen, read when the camera menu is tapped and when a
     * retake is confirmed.
     */
    private int currentPosition = 0;
    /**
     * Holds 750 only until the first onLoad replaces it with the response's "price".
     */
    private int price = 750;

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picture);

        // Init object
        model = new PictureModel(this);
        model.load(bimboId);

        pager = (ViewPager) findViewById(R.id.picture_pager);
        // Turns on the swipe handling that drives onSwipeLeftEvent and onSwipeRightEvent below.
        setMHasSwipeEvent(true);

        ImageButton next = addFabButton(R.drawable.ui_profile_next);
        ImageButton previous = addFabButton(R.drawable.ui_profile_previous);

        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A positive id means a neighbouring profile exists; 0 or less leaves the current
                // profile on screen.
                if (nextBimboId > 0)
                {
                    bimboId = nextBimboId;
                    model.load(bimboId);
                }
            }
        });

        previous.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (previousBimboId > 0)
                {
                    bimboId = previousBimboId;
                    model.load(bimboId);
                }
            }
        });
    }

    @Override
    public void onLoad(JSONMap response)
    {
        super.onLoad(response);

        // The menu is rebuilt on every load, and the label reads take-photo for the user's own
        // bimbo and information otherwise.
        setMenu();
        addMenu(
                R.drawable.picto_camera,
                getString(isMyBimbo() ? R.string.PROFIL_PHOTO_TAKE_BTN : R.string.INFORMATION),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // With an empty album the tap does nothing; pictureList is always set by
                        // the time this runs, since the listener is registered in the same onLoad
                        // that fills it.
                        if (!pictureList.isEmpty())
                        {
                            Picture picture = pictureList.get(currentPosition);
                            // The text combines the current picture's date and try count with the
                            // pronoun given in the album's "text" map.
                            String desc = getString(
                                    R.string.PROFIL_PHOTO_INFOS_STAR,
                                    picture.getDate(),
                                    album.getMapObject("text").getString("pronom2"),
                                    picture.getNbTry());

                            if (isMyBimbo())
                            {
                                desc += getString(R.string.PROFIL_PHOTO_TAKE_ADVICE);

                                // Tries are summed over the whole album: tries of 3 and 3 give 6
                                // and pick ADVICE_2, while 2 and 3 give 5 and pick ADVICE_3; both
                                // messages include the price.
                                int nbTotalTry = 0;
                                for (Picture p : pictureList)
                                {
                                    nbTotalTry += p.getNbTry();
                                }

                                if (nbTotalTry > 5)
                                {
                                    desc += getString(R.string.PROFIL_PHOTO_TAKE_ADVICE_2, price);
                                }
                                else
                                {
                                    desc += getString(R.string.PROFIL_PHOTO_TAKE_ADVICE_3, price);
                                }
                            }

                            if (isMyBimbo())
                            {
                                SimpleValidFragment fragment = SimpleValidFragment.getInstances(
                                        "",
                                        desc,
                                        getString(R.string.PROFIL_PHOTO_TAKE_BTN));
                                fragment.setOnClickListener(new SimpleValidFragment.OnClickValidListener()
                                {
                                    @Override
                                    public void onClickValid(SimpleValidFragment fragment)
                                    {
                                        // The check is strict, so with price 750 a balance of
                                        // exactly 750 goes to noMoney; the dialog is dismissed in
                                        // either case.
                                        if (getMBimbo().getBo() > price)
                                        {
                                            // The picture retaken is the one at currentPosition
                                            // when the button is pressed, not when the dialog
                                            // opened.
                                            model.retakePicture(pictureList.get(currentPosition).getId());
                                        }
                                        else
                                        {
                                            noMoney(R.string.PROFIL_PHOTO_TAKE_BTN);
                                        }

                                        fragment.dismiss();
                                    }
                                });

                                fragment.show(getSupportFragmentManager());
                            }
                            else
                            {
                                SimpleFragment
                                        .getInstances("", desc)
                                        .show(getSupportFragmentManager());
                            }
                        }
                    }
                });

        // Set egg
        EventEasterNew.getInstance(this)
                .setEggAtPosition(
                        (ViewGroup) getMRootView(),
                        17, 0.0F, getMScreenHeight() * 4.0F / 100.0F, 0.0F, 0.0F, 17);

        // Init view
        final TextView countPicture = (TextView) findViewById(R.id.picture_count);
        TextView noPicture = (TextView) findViewById(R.id.picture_empty);
        TextView title = (TextView) findViewById(R.id.picture_title);
        TextView desc = (TextView) findViewById(R.id.picture_desc);
        // The title uses the Pacifico font supplied by U.
        title.setTypeface(U.getFontPacifico(this));

        // Get data
        price = response.getInt("price");
        bimboName = response.getString("bimboName");
        // A fresh list is built on each load; the menu and pager listeners read the field, so they
        // see the new pictures.
        pictureList = new ArrayList<>();
        album = response.getJsonMapObject("album");

        // Each entry of the album's "list" becomes one Picture, copying id, star name, date, both
        // image URLs, try count and star id.
        JSONMap jsonMap = album.getJSONMap("list");
        for (int i = 0; i < jsonMap.length(); i++)
        {
            MapObject map = jsonMap.getMapObjectAt(i);
            Picture picture = new Picture();
            picture.setId(map.getInt("photoid"));
            picture.setName(map.getString("starname"));
            picture.setDate(map.getString("date"));
            picture.setImageH(map.getString("imgurl_h"));
            picture.setImageS(map.getString("imgurl_s"));
            picture.setNbTry(map.getInt("try"));
            picture.setStarId(map.getInt("starid"));

            pictureList.add(picture);
        }

        // "<br />" tags are swapped for spaces before Html.fromHtml, so the description reads as
        // one line instead of breaking.
        desc.setText(Html.fromHtml(album.getMapObject("text").getString("title").replace("<br />", " ")));

        if (isMyBimbo())
        {
            title.setText(getString(R.string.PROFIL_PHOTO_TITLE_MY));
        }
        else
        {
            title.setText(getString(R.string.PROFIL_PHOTO_TITLE_OTHER, bimboName));
        }

        // An empty album hides the pager and the counter and shows the empty message;
        // getMDisableSwipeView() is cleared in both branches, so it never keeps a pager from an
        // earlier load.
        if (pictureList.isEmpty())
        {
            noPicture.setVisibility(View.VISIBLE);
            countPicture.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            getMDisableSwipeView().clear();
        }
        else
        {
            getMDisableSwipeView().clear();
            getMDisableSwipeView().add(pager);

            pager.setVisibility(View.VISIBLE);
            countPicture.setVisibility(View.VISIBLE);
            noPicture.setVisibility(View.GONE);

            // The counter starts at "1/n" for n pictures and is then kept in step by the scroll
            // listener.
            countPicture.setText("1/".concat(String.valueOf(pictureList.size())));
            PictureAdapter adapter = new PictureAdapter();
            adapter.setPictures(pictureList);

            pager.setAdapter(adapter);
            // onLoad runs on every reload with the same pager, so old listeners are cleared first;
            // otherwise each reload would add another listener.
            pager.clearOnPageChangeListeners();
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    if (!pictureList.isEmpty())
                    {
                        // ViewPager's onPageScrolled reports the leftmost visible page, so while
                        // dragging from page 0 to 1 the counter shows "1/n" until page 1 settles.
                        currentPosition = position;
                        countPicture.setText(String.valueOf(position + 1)
                                .concat("/")
                                .concat(String.valueOf(pictureList.size())));
                    }
                }

                @Override
                public void onPageSelected(int position)
                {

                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });
        }
    }

    @Override
    public void onTakePicture(JSONMap response)
    {
        // The switch only reacts to the three outcomes below; any other value does nothing.
        String value = response.getString("retakePicture");
        switch (value)
        {
            // Paid retake: the local balance is lowered by price and the toolbar refreshed without
            // asking the server, then the user's own album is reloaded.
            case "success_take_new_pay":
            {
                // Update bo
                getMBimbo().setBo(getMBimbo().getBo() - price);
                updateToolbar();

                SimpleFragment fragment = SimpleFragment.getInstances("", getString(R.string.PROFIL_PHOTO_SUCCESS_TAKE_NEW_PAY_2, price));
                fragment.show(getSupportFragmentManager());

                model.load(getMBimbo().getId());
            }
            break;

            // Free retake: the balance is unchanged and the own album is reloaded.
            case "success_take_new_free":
            {
                SimpleFragment fragment = SimpleFragment.getInstances("", getString(R.string.PROFIL_PHOTO_SUCCESS_TAKE_NEW_FREE_2));
                fragment.show(getSupportFragmentManager());

                model.load(getMBimbo().getId());
            }
            break;

            // The server refused for lack of funds, so the same no-money message as the local
            // check is shown.
            case "error_bo":
            {
                noMoney(R.string.PROFIL_PHOTO_TAKE_BTN);
            }
            break;
        }
    }

    @Override
    protected void onSwipeLeftEvent()
    {
        super.onSwipeLeftEvent();

        // A left swipe moves to the next profile and a right swipe to the previous one, under the
        // same positive-id rule as the buttons.
        if (nextBimboId > 0)
        {
            bimboId = nextBimboId;
            model.load(bimboId);
        }
    }

    @Override
    protected void onSwipeRightEvent()
    {
        super.onSwipeRightEvent();

        if (previousBimboId > 0)
        {
            bimboId = previousBimboId;
            model.load(bimboId);
        }
    }

    /**
     * Takes a View so it can serve as an XML onClick handler, and it only hides the zoom layout.
     */
    public void onHideZoomPicture(View view)
    {
        findViewById(R.id.picture_zoom_layout).setVisibility(View.GONE);
    }
}
