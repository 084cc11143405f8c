/*
 * Binds a list of auction records into list rows, showing either a start date or a live one-second
 * countdown with price and count, depending on the activity's page and the record's fields.
 * getViewAux inflates and sizes a row once, keeps its views in a ViewHolder tag, and refills that
 * holder each time the row is reused for a position. All text sizes and margins are percentages of
 * the activity's height. Every countdown started is also added to the activity's
 * arrayCountDownTimer list, which the constructor replaces with an empty one, and tapping a
 * thumbnail opens a zoomed image in the activity's bigClothe view.
 */
package lanvavel.mabimbo.android.old.activities.encheres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EncheresAdapter extends CustomAdapter
{
   /**
    * May be null, in which case getCount reports an empty list; getItem and getViewAux expect a
    * non-null list and a position below getCount.
    */
   ArrayList<CustomMap> response;

   public EncheresAdapter (Context _context, ArrayList<CustomMap> _response, EncheresActivity _activity)
   {
      super(_context, _activity);
      response = _response;
      // Gives the activity a new, empty timer list, so timers added before this adapter was built
      // are no longer held in it.
      _activity.arrayCountDownTimer = new ArrayList<CountDownTimer>();
   }

   @Override
   public int getCount ()
   {
      return response == null ? 0 : response.size();
   }

   @Override
   public Object getItem (int _pos)
   {
      return response.get(_pos);
   }

   @Override
   @SuppressLint({"InflateParams", "SimpleDateFormat"})
   public View getViewAux (final int _pos, View _convertView, ViewGroup _parent)
   {
      ViewHolder holder;

      if (_convertView == null)
      {
         holder = new ViewHolder();

         _convertView = inflater.inflate(R.layout.encheres_list_item, null);

         holder.name = (TextView) _convertView.findViewById(R.id.encheres_textViewName);
         holder.bo = (TextView) _convertView.findViewById(R.id.encheres_textViewBo);
         holder.time = (TextView) _convertView.findViewById(R.id.encheres_textViewTime);
         holder.star = (LinearLayout) _convertView.findViewById(R.id.encheres_stars);
         holder.nb = (TextView) _convertView.findViewById(R.id.encheres_textViewNb);
         holder.image = (ImageView) _convertView.findViewById(R.id.encheres_imageViewIcone);
         holder.imageViewArrow = (Button) _convertView.findViewById(R.id.encheres_imageViewArrow);
         holder.imageLayout = (RelativeLayout) _convertView.findViewById(R.id.encheres_icone_layout);

         // Sizes are in pixels, as a share of the activity height: at 1000 px the name and price
         // get 32 px and the time and count get 28 px.
         holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((EncheresActivity)activity).activityHeight * 3.2f) / 100);
         holder.bo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((EncheresActivity)activity).activityHeight * 3.2f) / 100);
         holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((EncheresActivity)activity).activityHeight * 2.8f) / 100);
         holder.nb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((EncheresActivity)activity).activityHeight * 2.8f) / 100);

         // At a height of 1000 px this is 20 px, used as both the padding and the margin of the
         // icon.
         int marginMore = (int)(((EncheresActivity)activity).activityHeight * 2f / 100);

         holder.image.setPadding(marginMore, marginMore, marginMore, marginMore);

         V layout = new V();

         layout.setMargin(marginMore);
         layout.set(holder.image);

         // The magnifier gets a larger margin, 30 px at that height, and a width of 5% of the
         // height, 50 px.
         marginMore = (int)(((EncheresActivity)activity).activityHeight * 3f / 100);

         layout.setSize(((EncheresActivity)activity).activityHeight * 5f / 100, LayoutParams.WRAP_CONTENT);
         layout.setMargin(marginMore);
         layout.set(_convertView.findViewById(R.id.encheres_imageViewLoupe));

            _convertView.setTag(holder);
      }
      else
      {
         holder = (ViewHolder) _convertView.getTag();
            // A reused row still shows the previous item's icon, so it is cleared before the new
            // thumbnail loads.
            holder.image.setImageResource(android.R.color.transparent);
      }

      // Dates from the record are parsed in this pattern using the device's default time zone.
      SimpleDateFormat format_en = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      long tempsRestant = 0;

      if (response.get(_pos).get("fin") != null)
      {
         try
         {
            Date dateEnd = format_en.parse(response.get(_pos).getString("fin"));
            // The activity's time is in seconds; multiplying by 1000L gives milliseconds as a
            // long. If "fin" ends 90 seconds after it, tempsRestant is 90000; it stays 0 when
            // "fin" is absent or cannot be parsed.
            Date dateNow = new Date(((EncheresActivity)activity).time * 1000L);

            tempsRestant = dateEnd.getTime() - dateNow.getTime();
         }
         catch (ParseException e)
         {
            e.printStackTrace();
         }
      }

      final long tempsRestantAux = tempsRestant;
      final ViewHolder timerHolder = holder;

      // Static display for the upcoming page, or when the record has no end or no "restant" value.
      // Any timer left from the row's previous use is cancelled so it stops writing into this row.
      if (((EncheresActivity)activity).page.equals(EncheresActivity.PAGE_A_VENIR) || response.get(_pos).getString("fin") == null || response.get(_pos).getFloat("restant") == null)
      {
         if (holder.countdown != null)
            holder.countdown.cancel();
         holder.time.setText("");
         holder.bo.setText("");
         holder.nb.setText("");
         if (response.get(_pos).getString("debut") != null)
         {
            SimpleDateFormat format_fr = new SimpleDateFormat(activity.getString(R.string.DATE_FORMAT_PRECIS));
            String convertDate = null;

            try
            {
               Date date = format_en.parse(response.get(_pos).getString("debut"));

               convertDate = format_fr.format(date);
            }
            catch (ParseException e)
            {
               e.printStackTrace();
            }
            holder.time.setText(activity.getString(R.string.ENCHERES_BEGIN).concat(" ").concat(convertDate));
         }
         else if (response.get(_pos).getString("bo") != null)
            holder.bo.setText(activity.getString(R.string.NB_BO, U.stringForPricing(response.get(_pos).getString("bo"))));
      }
      else
      {
         if (holder.countdown != null)
            holder.countdown.cancel();

         // The timer keeps its own counter and lowers it by 1000 on every tick instead of reading
         // _millisUntilFinished. With 3725000 ms left, the first tick shows 3724 seconds, split
         // into the three entries that are used as hour, minute and second.
         holder.countdown = new CountDownTimer(tempsRestantAux, 1000)
         {
            long time = tempsRestantAux;

            @Override
            public void onTick (long _millisUntilFinished)
            {
               time -= 1000;

               int[] theTime = U.convertSecondsToHoursMinutesSeconds((int) (time / 1000));

               String hour = Integer.toString(theTime[0]);
               String minute = Integer.toString(theTime[1]);
               String seconds = Integer.toString(theTime[2]);

               // Each part is padded to two digits, so 5 shows as "05"; an hour value of 100 or
               // more keeps all its digits.
               if (hour.length() == 1)
                  hour = "0" + hour;
               if (minute.length() == 1)
                  minute = "0" + minute;
               if (seconds.length() == 1)
                  seconds = "0" + seconds;

               timerHolder.time.setText(activity.getString(R.string.TIMEUR_FORMAT_CHRONO, hour, minute, seconds));
            }

            @Override
            public void onFinish ()
            {
               timerHolder.time.setText(activity.getString(R.string.ENCHERES_END));
            }
         };
         holder.countdown.start();
         ((EncheresActivity)activity).arrayCountDownTimer.add(holder.countdown);
         // A record without "max" shows 0 as its price.
         if (response.get(_pos).get("max") == null)
            holder.bo.setText(activity.getString(R.string.NB_BO, "0"));
         else
            holder.bo.setText(activity.getString(R.string.NB_BO, U.stringForPricing(response.get(_pos).getString("max"))));
         holder.nb.setText(activity.getString(R.string.ENCHERES_NB, response.get(_pos).getString("n")));
      }

      holder.name.setText(response.get(_pos).getString("nom"));

      // The star row is emptied and rebuilt on every bind, one star for each unit of "rarete",
      // because a reused row still holds the previous item's stars. INVISIBLE keeps the row's
      // space when there is no rarity.
      if (response.get(_pos).getString("rarete") != null)
      {
         holder.star.removeAllViews();
         holder.star.setVisibility(View.VISIBLE);
         for (int i = 0; i < response.get(_pos).getInteger("rarete"); i++)
         {
            ImageView image = new ImageView(activity);
            image.setImageResource(R.drawable.ui_star);
            V layout = new V();
            layout.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layout.set(image, LinearLayout.class);
            holder.star.addView(image);
         }
      }
      else
         holder.star.setVisibility(View.INVISIBLE);

      // The arrow is hidden on the upcoming and win pages; elsewhere a tap passes this row's
      // position to onShowMore.
      if (((EncheresActivity)activity).page.equals(EncheresActivity.PAGE_A_VENIR) ||
          ((EncheresActivity)activity).page.equals(EncheresActivity.PAGE_WIN))
         holder.imageViewArrow.setVisibility(View.INVISIBLE);
      else
      {
         holder.imageViewArrow.setVisibility(View.VISIBLE);
         holder.imageViewArrow.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick (View _v)
            {
               ((EncheresActivity)activity).onShowMore(_pos);
            }
         });
      }

      Integer imageType;

      // Activities narrower than 600 request thumbnail type 2 and wider ones type 3.
      if (((EncheresActivity)activity).activityWidth < 600)
         imageType = 2;
      else
         imageType = 3;
        ((EncheresActivity)activity).image
                .load(Global.getUrlThumb(response.get(_pos).getString("img"), imageType))
                .loader().into(holder.image);

      // A tap shows the activity's loader and loads the zoomed image into bigClothe; tapping
      // bigClothe hides both the loader and the image again.
      holder.imageLayout.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick (View _v)
         {
            ((EncheresActivity)activity).imageLoader.setVisibility(View.VISIBLE);
            ((EncheresActivity)activity).image
                    .load(Global.getUrlZoomCrop(response.get(_pos).getString("img")))
                    .loader(((EncheresActivity)activity).imageLoader).into(((EncheresActivity)activity).bigClothe);
            ((EncheresActivity)activity).bigClothe.setVisibility(View.VISIBLE);
            ((EncheresActivity)activity).bigClothe.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick (View _v)
               {
                  ((EncheresActivity)activity).imageLoader.setVisibility(View.GONE);
                  ((EncheresActivity)activity).bigClothe.setVisibility(View.GONE);
               }
            });
         }
      });
      return _convertView;
   }

   /**
    * Keeps a row's views so they are looked up once, and its countdown so a later bind of the same
    * row can cancel it.
    */
   private class ViewHolder
   {
      TextView name;
      TextView bo;
      TextView time;
      LinearLayout star;
      TextView nb;
      ImageView image;
      Button imageViewArrow;
      RelativeLayout imageLayout;
      CountDownTimer countdown;
   }
}
