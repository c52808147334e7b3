/*
 * A list row that inflates list_item_base into this LinearLayout, caches its child views once, and
 * then lets callers fill the name, location, type, photo, colour strip and favourite star through
 * setters. Both constructors inflate the layout before loadViews runs, so every cached field is
 * looked up only after the children exist.
 */
package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.string.StringUtils;

public class EntityListItemView extends LinearLayout {

  //Views
  private View mColourIndicator;
  private ImageView mFavouriteStar;
  private TextView mLocation;
  private TextView mName;
  private ImageView mPhoto;
  private TextView mType;
  private ImageView mTypeIcon;
    
  public EntityListItemView(Context context) {
    super(context);

    //Inflate the layout
    LayoutInflater inflater = LayoutInflater.from(context);
    // Passing this as the root attaches the inflated children directly to this layout, which is
    // why loadViews can find them with findViewById.
    inflater.inflate(R.layout.list_item_base, this);
    
    loadViews();
  }

  public EntityListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);

    //Inflate the layout
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.list_item_base, this);
    
    loadViews();
  }
  
  public ImageView getPhotoImageView(){
    return mPhoto;
  }
  
  /**
   * Load layout Views
   */
  private void loadViews(){
    // Every id must exist in list_item_base, because the setters use these fields without null
    // checks.
    mColourIndicator = findViewById(R.id.color_indicator);
    mFavouriteStar = (ImageView) findViewById(R.id.favourite_star);
    mPhoto = (ImageView) findViewById(R.id.photo);
    mTypeIcon = (ImageView) findViewById(R.id.type_icon);
    mName = (TextView)findViewById(R.id.name);
    mLocation = (TextView)findViewById(R.id.location);
    mType = (TextView)findViewById(R.id.type);
  }
  
  public void setColourIndicatorColour(String value){
    // Only a seven-character value such as "#RRGGBB" is parsed; null, "#AARRGGBB", every other
    // length and a seven-character string that Color.parseColor rejects fall back to transparent.
    if(value != null && value.length() == 7){
      try {
        mColourIndicator.setBackgroundColor(Color.parseColor(value));
      } catch (IllegalArgumentException e) {
        mColourIndicator.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      }
    } else {
      mColourIndicator.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
  }
  
  public void setLocation(String text){
    // When StringUtils.has(text) is false, the text is set to "" so that a value set earlier on
    // this view is cleared rather than kept.
    if(StringUtils.has(text)){
      mLocation.setText(text);
    } else {
      mLocation.setText("");
    }
  }
  
  public void setName(String text){
    if(StringUtils.has(text)){
      mName.setText(text);
    } else {
      mName.setText("");
    }
  }
  
  public void setPhoto(int resourceId){
    mPhoto.setImageResource(resourceId);
  }
  
  public void setType(String text){
    if(StringUtils.has(text)){
      mType.setText(text);
    } else {
      mType.setText("");
    }
    
  }
  
  public void toggleFavourite(boolean fav){
    if(fav){
      mFavouriteStar.setVisibility(View.VISIBLE);
    } else {
      // GONE also removes the star from layout, so it takes no space, unlike INVISIBLE.
      mFavouriteStar.setVisibility(View.GONE);
    }
  }
  
  public void toggleFavourite(int fav){
    // Only 1 counts as a favourite; 0, 2 or -1 all hide the star.
    toggleFavourite(fav == 1);
  }
  
  public void togglePhotoVisibility(boolean visible){
    if(visible){
      mPhoto.setVisibility(View.VISIBLE);
    } else {
      mPhoto.setVisibility(View.GONE);
    }
  }
}
