/*
 * Draws a numeric guest rating onto five star ImageViews inside a given view, using full, half or
 * empty star bitmaps in half-point steps. The one static method finds the stars by id, decodes the
 * three small star drawables on every call, and walks a ladder of thresholds to pick one of eleven
 * star patterns. A null rating returns without changing any star.
 */
package com.cyvevia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

public class RatingViewController
{
	/**
	 * Each branch covers a half-open bracket half a point wide, tested from the bottom up. For
	 * example, 2.7 fails < 2.5 and passes < 3.0, which gives two full stars, a half third star and
	 * two empty ones. Any value below 0.5, negatives included, shows five empty stars.
	 */
	public static void SetRatings(View ratingsView, Double guestRating)
	{
		ImageView star1 = (ImageView)ratingsView.findViewById(R.id.star1);
		ImageView star2 = (ImageView)ratingsView.findViewById(R.id.star2);
		ImageView star3 = (ImageView)ratingsView.findViewById(R.id.star3);
		ImageView star4 = (ImageView)ratingsView.findViewById(R.id.star4);
		ImageView star5 = (ImageView)ratingsView.findViewById(R.id.star5);
		
		// All three bitmaps are decoded again from resources on each call, even though one branch
		// uses only some of them.
		Bitmap unselectedStar = BitmapFactory.decodeResource(ratingsView.getResources(), R.drawable.star_unselected_small);
		Bitmap halfSelectedStar = BitmapFactory.decodeResource(ratingsView.getResources(), R.drawable.star_half_selected_small);
		Bitmap selectedStar = BitmapFactory.decodeResource(ratingsView.getResources(), R.drawable.star_selected_small);
		
		// A null rating falls through, so the stars keep whatever images the layout or an earlier
		// call gave them.
		if (guestRating != null)
		{
			if (guestRating < 0.5)
			{
				star1.setImageBitmap(unselectedStar);
				star2.setImageBitmap(unselectedStar);
				star3.setImageBitmap(unselectedStar);
				star4.setImageBitmap(unselectedStar);
				star5.setImageBitmap(unselectedStar);
			}
			else if (guestRating < 1.0)
			{
				star1.setImageBitmap(halfSelectedStar);
				star2.setImageBitmap(unselectedStar);
				star3.setImageBitmap(unselectedStar);
				star4.setImageBitmap(unselectedStar);
				star5.setImageBitmap(unselectedStar);
			}
			else if (guestRating < 1.5)
			{
				star1.setImageBitmap(selectedStar);
				star2.setImageBitmap(unselectedStar);
				star3.setImageBitmap(unselectedStar);
				star4.setImageBitmap(unselectedStar);
				star5.setImageBitmap(unselectedStar);
			}
			else if (guestRating < 2.0)
			{
				star1.setImageBitmap(selectedStar);
				star2.setImageBitmap(halfSelectedStar);
				star3.setImageBitmap(unselectedStar);
				star4.setImageBitmap(unselectedStar);
				star5.setImageBitmap(unselectedStar);
			}
			else if (guestRating < 2.5)
			{
				star1.setImageBitmap(selectedStar);
				star2.setImageBitmap(selectedStar);
				star3.setImageBitmap(unselectedStar);
				star4.setImageBitmap(unselectedStar);
				star5.setImageBitmap(unselectedStar);
			}
			else if (guestRating < 3.0)
			{
				star1.setImageBitmap(selectedStar);
				star2.setImageBitmap(selectedStar);
				star3.setImageBitmap(halfSelectedStar);
				star4.setImageBitmap(unselectedStar);
				star5.setImageBitmap(unselectedStar);
			}
			else if (guestRating < 3.5)
			{
				star1.setImageBitmap(selectedStar);
				star2.setImageBitmap(selectedStar);
				star3.setImageBitmap(selectedStar);
				star4.setImageBitmap(unselectedStar);
				star5.setImageBitmap(unselectedStar);
			}
			else if (guestRating < 4.0)
			{
				star1.setImageBitmap(selectedStar);
				star2.setImageBitmap(selectedStar);
				star3.setImageBitmap(selectedStar);
				star4.setImageBitmap(halfSelectedStar);
				star5.setImageBitmap(unselectedStar);
	        }
			else if (guestRating < 4.5)
			{
				star1.setImageBitmap(selectedStar);
				star2.setImageBitmap(selectedStar);
				star3.setImageBitmap(selectedStar);
				star4.setImageBitmap(selectedStar);
				star5.setImageBitmap(unselectedStar);
			}
			else if (guestRating < 5.0)
			{
				star1.setImageBitmap(selectedStar);
				star2.setImageBitmap(selectedStar);
				star3.setImageBitmap(selectedStar);
				star4.setImageBitmap(selectedStar);
				star5.setImageBitmap(halfSelectedStar);
			}
			else if (guestRating >= 5)
			{
				star1.setImageBitmap(selectedStar);
				star2.setImageBitmap(selectedStar);
				star3.setImageBitmap(selectedStar);
				star4.setImageBitmap(selectedStar);
				star5.setImageBitmap(selectedStar);
			}
		}
	}
}
