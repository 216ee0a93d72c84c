/*
 * Turns the five star ImageViews inside a layout into a tap-to-rate control. The constructor
 * registers this object as the click listener of every star. Each click redraws the stars and
 * stores the chosen count in the public Rating field, which callers read directly.
 */
package com.cyvevia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingsPickerView implements View.OnClickListener  
{
	/**
	 * Stays 0 until a star is tapped. After that it holds 1 to 5, the position of the last star
	 * tapped.
	 */
	public int Rating = 0;
	
	/**
	 * Kept so onClick can find all five stars again, because a click passes in only the view that
	 * was tapped.
	 */
	private View ratingsView;
	
	/**
	 * The layout must contain ImageViews with ids star1 to star5. Otherwise findViewById returns
	 * null and setting the listener fails.
	 */
	public RatingsPickerView (LinearLayout ratings)
	{
		ratingsView = ratings;
		ImageView star1 = (ImageView)ratings.findViewById(R.id.star1);
		ImageView star2 = (ImageView)ratings.findViewById(R.id.star2);
		ImageView star3 = (ImageView)ratings.findViewById(R.id.star3);
		ImageView star4 = (ImageView)ratings.findViewById(R.id.star4);
		ImageView star5 = (ImageView)ratings.findViewById(R.id.star5);
		
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);
	}
	
	/**
	 * Tapping star n shows stars 1 to n as selected and the rest as unselected, then sets Rating
	 * to n. For example, tapping star3 gives three selected stars, two unselected ones, and Rating
	 * 3. A view with any other id changes nothing. These are the full-size star drawables, not the
	 * small ones used for display.
	 */
	public void onClick(View v) 
	{
		ImageView star1 = (ImageView)ratingsView.findViewById(R.id.star1);
		ImageView star2 = (ImageView)ratingsView.findViewById(R.id.star2);
		ImageView star3 = (ImageView)ratingsView.findViewById(R.id.star3);
		ImageView star4 = (ImageView)ratingsView.findViewById(R.id.star4);
		ImageView star5 = (ImageView)ratingsView.findViewById(R.id.star5);
		
		// Both bitmaps are decoded from resources again on every click.
		Bitmap unselectedStar = BitmapFactory.decodeResource(ratingsView.getResources(), R.drawable.star_unselected);
		Bitmap selectedStar = BitmapFactory.decodeResource(ratingsView.getResources(), R.drawable.star_selected);
		
		if (v.getId() == R.id.star1)
		{
			star1.setImageBitmap(selectedStar);
			star2.setImageBitmap(unselectedStar);
			star3.setImageBitmap(unselectedStar);
			star4.setImageBitmap(unselectedStar);
			star5.setImageBitmap(unselectedStar);
			
			Rating = 1;
		}
		else if (v.getId() == R.id.star2)
		{
			star1.setImageBitmap(selectedStar);
			star2.setImageBitmap(selectedStar);
			star3.setImageBitmap(unselectedStar);
			star4.setImageBitmap(unselectedStar);
			star5.setImageBitmap(unselectedStar);
			
			Rating = 2;
		}
		else if (v.getId() == R.id.star3)
		{
			star1.setImageBitmap(selectedStar);
			star2.setImageBitmap(selectedStar);
			star3.setImageBitmap(selectedStar);
			star4.setImageBitmap(unselectedStar);
			star5.setImageBitmap(unselectedStar);
			
			Rating = 3;
		}
		else if (v.getId() == R.id.star4)
		{
			star1.setImageBitmap(selectedStar);
			star2.setImageBitmap(selectedStar);
			star3.setImageBitmap(selectedStar);
			star4.setImageBitmap(selectedStar);
			star5.setImageBitmap(unselectedStar);
			
			Rating = 4;
		}
		else if (v.getId() == R.id.star5)
		{
			star1.setImageBitmap(selectedStar);
			star2.setImageBitmap(selectedStar);
			star3.setImageBitmap(selectedStar);
			star4.setImageBitmap(selectedStar);
			star5.setImageBitmap(selectedStar);
			
			Rating = 5;
		}
	}
}
