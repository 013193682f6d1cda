/*
 * Feeds a RecyclerView with saved trips, one card per trip, reading straight from the database
 * rather than from a list held in memory. getItemCount() asks the trip DAO for the count, and
 * onBindViewHolder() fetches the trip at the bound position; both run on the calling thread. Each
 * card stacks a map snapshot under a text block with the start time, distance, duration and up to
 * two fare results.
 */
package com.solronia.taxifare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solronia.taxifare.database.AppDatabase;
import com.solronia.taxifare.database.Trip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.MyViewHolder> {

    private String tag = "PageAdapter";
    AppDatabase database;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public PageAdapter(AppDatabase database) {

        this.database = database;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public LinearLayout linearLayout;

        /**
         * The holder creates its own vertical layout and adds it to the card; onBindViewHolder
         * clears the card and re-adds it.
         */
        public MyViewHolder(CardView v) {
            super(v);
            cardView = v;

            linearLayout =new LinearLayout(v.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(10,10,10,10);
            cardView.addView(linearLayout);

        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The density is truncated to an int, so on a 2.75 density screen the 10 dp margin becomes
        // 20 pixels rather than 27.5.
        int density = (int)(parent.getResources().getDisplayMetrics().density);
        CardView cardView =new CardView(parent.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(density*10,density*10,density*10,density*10);
        cardView.setLayoutParams(layoutParams);
        return new MyViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Trip trip = database.tripDao().findTripIndex(position);

        // A trip stored before its map snapshot has no image. No image, or bytes that
        // BitmapFactory cannot decode, give a null bitmap and an empty image.
        Bitmap bmp=trip.image==null ? null : BitmapFactory.decodeByteArray(trip.image,0,trip.image.length);

        // A recycled holder still shows the trip it was bound to before: drop its views.
        holder.linearLayout.removeAllViews();
        holder.cardView.removeAllViews();
        holder.cardView.addView(holder.linearLayout);

        TextView textView = new TextView(holder.linearLayout.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setBackground(holder.linearLayout.getContext().getDrawable(R.color.white10));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        // startTime is read as epoch milliseconds and formatted in the device's default time zone.
        String text = dateFormatter.format(new Date(trip.startTime));

        // The distance is stored in metres and shown in the unit of unit1, so 2500 shows as "2.50"
        // km or "1.55" mile.
        if(trip.method1!=null && trip.unit1!=null && !trip.unit1.isEmpty() && trip.unit1.contentEquals("mile"))
            text = text + "\n" + String.format(Locale.ENGLISH,"%.2f ",trip.distance/1000.0*0.621371) +
                    holder.linearLayout.getContext().getString(R.string.mile);
        else
            text = text + "\n" + String.format(Locale.ENGLISH,"%.2f ",trip.distance/1000.0) +
                    holder.linearLayout.getContext().getString(R.string.km);




        // Duration is in milliseconds: 3725000 gives 3725 s, so sec is 5, minute 62 and hour 1,
        // and minute%=60 leaves 2, which prints as "01:02:05".
        double dSec = trip.duration/1000.0;
        int sec = (int)dSec % 60;
        int minute = (int)dSec / 60;
        int hour = minute/60;

        minute%=60;

        text = text + "\n" + String.format(Locale.ENGLISH,"%02d:%02d:%02d", hour, minute, sec);

        // Each fare line appears only when its cost and a non-empty currency are both stored, for
        // example "Day: 12.50 USD".
        if(trip.cost1!=null && trip.cur1 != null && !trip.cur1.isEmpty())
            text = text + "\n" + trip.name1 + ": " +
                    String.format(Locale.ENGLISH,"%.2f ",trip.cost1) + trip.cur1;

        if(trip.cost2!=null && trip.cur2 != null && !trip.cur2.isEmpty())
            text = text + "\n" + trip.name2 + ": " +
                    String.format(Locale.ENGLISH,"%.2f ",trip.cost2) + trip.cur2;

        textView.setText(text);
        holder.linearLayout.addView(textView);
        ImageView imageView = new ImageView(holder.linearLayout.getContext());
        imageView.setImageBitmap(bmp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.cardView.addView(imageView);

        // The image was added to the card after the text layout, so it would draw over it; this
        // puts the text back on top.
        holder.linearLayout.bringToFront();
        Log.i(tag, " page " +position);
    }

    @Override
    public int getItemCount() {

        // The RecyclerView calls this whenever it needs the size, so each call runs a count query.
        return database.tripDao().countTrips();
    }

}
