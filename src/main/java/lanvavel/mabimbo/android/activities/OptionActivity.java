/*
 * Builds the options screen: a read-only block of device and app facts, a sound switch and an
 * image-quality choice, the last two saved in the "bimboMobile" shared preferences. A developer
 * spinner picks a server version from Global's version map. VersionSelectedListener turns the
 * chosen position back into a target through getVersionTarget. onClearData wipes the stored
 * preferences but keeps the login values.
 */
package lanvavel.mabimbo.android.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.Connectivity;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.BimboModel;
import lanvavel.mabimbo.android.models.Entities.Town;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;

public class OptionActivity extends ApplicationActivity {

    /**
     * ----------------------------------------------------
     * Entry point
     * ----------------------------------------------------
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        TextView infoView = (TextView) findViewById(R.id.option_infos);
        String text = "";

        text += "\n OS Version : " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
        text += "\n OS API Level : " + android.os.Build.VERSION.SDK_INT;

        try {
            // If the package lookup fails, the version line is left out and the rest of the text
            // is still shown.
            text += "\n Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text += "\n Android api : " + Build.VERSION.RELEASE;

        text += "\n Device : " + android.os.Build.DEVICE;
        text += "\n Model (and Product) : " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";

        text += "\n Resolution : " + getResources().getDisplayMetrics().widthPixels + " / " + getResources().getDisplayMetrics().heightPixels;
        String density = "EMPTY";
        // Density is scaled by 100 and truncated to match a bucket. For example, 1.5 gives 150 and
        // "hdpi", while 2.625 gives 262, matches nothing and keeps "EMPTY".
        switch( (int) (getResources().getDisplayMetrics().density*100)) {
            case 75: density = "ldpi";break;
            case 100: density = "mdpi";break;
            case 150: density = "hdpi";break;
            case 200: density = "xhdpi";break;
            case 300: density = "xxhdpi";break;
            case 400: density = "xxxhdpi";break;
        }

        // Pixels divided by dots per inch give each side in inches, and the diagonal follows by
        // Pythagoras. For example, 1080 x 1920 at 400 dpi gives 2.7 and 4.8, so about 5.51 inches.
        float x = getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().xdpi;
        float y = getResources().getDisplayMetrics().heightPixels/getResources().getDisplayMetrics().ydpi;
        double inch = Math.sqrt(x*x + y*y);
        // Width in pixels divided by density is the width in dp, for example 1080 / 3 = 360.
        text += "\n Density : " + (getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().density) + " ("+density+")";
        text += "\n Inch : " + inch;

        infoView.setText(text);


        Switch sound = (Switch) findViewById(R.id.option_sound);
        final RadioGroup userQuality = (RadioGroup) findViewById(R.id.option_quality);


        final SharedPreferences sharedPreferences = getSharedPreferences("bimboMobile", MODE_PRIVATE);
        // Sound is on when never set, and each toggle is saved at once.
        sound.setChecked(sharedPreferences.getBoolean("has_sound", true));
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sharedPreferences.edit().putBoolean("has_sound", b).apply();
            }
        });

        int defaultQuality;
        // Without a saved choice, screens below density 1.5 start at quality 0 and the rest at 1.
        if( getResources().getDisplayMetrics().density*100 < 150 ) {
            defaultQuality = 0;
        }
        else {
            defaultQuality = 1;
        }

        // Enable all options only if user is in Europe with a fast connection
        if( Connectivity.isEurope(this) && Connectivity.isConnectedFast(this) ) {
            // A missing key reads as 0 here, so the second read then falls back to defaultQuality.
            // A saved value above 2 is ignored, since child indexes here only go up to 2.
            if( sharedPreferences.getInt(Image.QUALITY_KEY, 0) <= 2 ) {
                defaultQuality = sharedPreferences.getInt(Image.QUALITY_KEY, defaultQuality);
            }
            ((RadioButton) userQuality.getChildAt(defaultQuality)).setChecked(true);
        }
        // Disable high and very high image selector
        else {
            ((RadioButton) userQuality.getChildAt(0)).setChecked(true);
            // Without a fast connection in Europe, only the lowest quality can be picked.
            userQuality.getChildAt(1).setEnabled(false);
            userQuality.getChildAt(2).setEnabled(false);
        }

        // The listener is attached after the initial check, so restoring the saved value does not
        // save or reload anything.
        userQuality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton btn = (RadioButton) radioGroup.findViewById(i);
                // The checked child's index is the quality level, so the group's children must
                // stay in quality order.
                if( radioGroup.indexOfChild(btn) >= 0 && radioGroup.indexOfChild(btn) < 3) {
                    // Cached images for the current URLs are dropped before the level changes.
                    // Then the new level is saved, set on Image.QUALITY and sent through
                    // BimboModel, and the URLs are rebuilt.
                    Image.with(OptionActivity.this).invalidate(Global.getUrlBimbo(), Global.getUrlBoyfriend(), Global.getUrlPet());
                    sharedPreferences.edit().putInt(Image.QUALITY_KEY, radioGroup.indexOfChild(btn)).apply();
                    Image.QUALITY = radioGroup.indexOfChild(btn);
                    new BimboModel(OptionActivity.this).updateQuality();
                    Global.initUrl();
                }
            }
        });




        // Fonts customisations
        TextView title = (TextView) findViewById(R.id.option_title);
        Typeface typefaceTitle = U.getFontPacifico(this);
        title.setTypeface(typefaceTitle);

        TextView infoTitle = (TextView) findViewById(R.id.option_info_title);
        infoTitle.setTypeface(typefaceTitle);

        TextView devTitle = (TextView) findViewById(R.id.option_dev_title);
        devTitle.setTypeface(typefaceTitle);

        loadDevOptions();
    }


    private void loadDevOptions() {
        Spinner versions = (Spinner) findViewById(R.id.option_dev_version);
        // The spinner shows the map's values in iteration order. getPositionVersion and
        // getVersionTarget walk the same map in the same order, so a position lines up with its
        // key.
        versions.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<>(Global.getVersionList().values())));
        versions.setSelection(getPositionVersion());
        versions.setOnItemSelectedListener(new VersionSelectedListener(this));
    }

    /**
     * Recuperation de la position de la version courante
     */
    private int getPositionVersion()
    {
        String version = Global.getVersion();
        int i = 0;
        for(String item : Global.getVersionList().values())
        {
            if (item.equals(version))
            {
                return i;
            }
            i++;
        }
        // An unknown current version selects the first entry.
        return 0;
    }

    /**
     * Returns the key at the given position, or 0 when the position is past the end. It is
     * package-private so VersionSelectedListener can call it.
     */
    final int getVersionTarget(int position)
    {
        int target = 0;
        int i = 0;
        for(Integer item : Global.getVersionList().keySet())
        {
            if (i == position)
            {
                target = item;
                break;
            }
            i++;
        }
        return target;
    }

    /**
     * Reset data in device, keeping the login values
     */
    public void onClearData(View view) {
        SharedPreferences pref = getSharedPreferences("bimboMobile", MODE_PRIVATE);
        String uid = pref.getString("uid", "");
        String email = pref.getString("email", "");
        String pwd = pref.getString("password", "");
        // The login values are read first, with empty defaults, and written back in the same edit
        // right after clear, so they survive the wipe.
        pref.edit().clear().putString("password", pwd).putString("uid", uid).putString("email", email).apply();
        Town.clear(this, true);
    }
}
