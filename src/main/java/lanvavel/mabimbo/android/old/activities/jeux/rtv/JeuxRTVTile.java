/*
 * A square RelativeLayout tile that draws a background image with a symbol image on top, both
 * loaded by drawable name and scaled to imageSize. SetParameters must be called first: it stores
 * the game, ids, coordinates and size, inflates the tile layout and adds it as a child.
 * ChangeBackground later reloads only the background, reusing the game, imageSize and background
 * view stored by SetParameters.
 */
package lanvavel.mabimbo.android.old.activities.jeux.rtv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lanvavel.mabimbo.android.R;

public class JeuxRTVTile extends RelativeLayout{
	private Integer imageId;
	private Integer intruId, backgroundId;
	private float imageSize;
	private JeuxRTVActivity game;
	private Integer x;
	private Integer y;
	private ImageView imageViewBackground;
	
	public JeuxRTVTile(Context context) {
		super(context);
	}
	
	@SuppressLint("InflateParams")
	public void SetParameters(JeuxRTVActivity game, Integer imageId, Integer intruId, Integer backgroundId, Integer x, Integer y, float imageSize){
		// Inflated without a parent and attached as this tile's child at the end of the method.
		View tile = LayoutInflater.from(game).inflate(R.layout.rtv_tile, null);
		ImageView imageViewSymbol = (ImageView) tile.findViewById(R.id.tileRTV_image);
	    imageViewBackground = (ImageView) tile.findViewById(R.id.tileRTV_background);
	    
	    setGame(game);
	    setImageId(imageId);
	    setIntruId(intruId);
	    setBackgroundId(backgroundId);
	    setXAux(x);
	    setYAux(y);
	    setImageSize(imageSize);
	    
	    // For example, backgroundId 2 loads "game_valise_b2", scaled to an imageSize by imageSize
	    // square.
	    int resId = game.getResources().getIdentifier("game_valise_b" + backgroundId, "drawable", game.getPackageName());
	    Bitmap imageBackground = BitmapFactory.decodeResource(game.getResources(), resId);
	    imageBackground = Bitmap.createScaledBitmap(imageBackground, (int) imageSize, (int) imageSize, true);
	    imageViewBackground.setImageBitmap(imageBackground);
	    
		Bitmap imageSymbol = null;
		// Exactly two cases load a symbol: imageId 5 with intruId 0 loads "game_valise_bon5", and
		// imageId 12 with intruId 3 loads "game_valise_intru3"; imageId 12 with intruId 0 takes
		// the first branch and loads "game_valise_bon12".
		if(imageId != 0 && intruId == 0){
			int imgResource = game.getResources().getIdentifier("game_valise_bon" + imageId, "drawable", game.getPackageName());
			imageSymbol = BitmapFactory.decodeResource(game.getResources(), imgResource);
		} else if (imageId > 10 && intruId != 0){
			int imgResource = game.getResources().getIdentifier("game_valise_intru" + intruId, "drawable", game.getPackageName());
			imageSymbol = BitmapFactory.decodeResource(game.getResources(), imgResource);
		}
		// The symbol is scaled to the same square size as the background so the two layers line
		// up.
		imageSymbol = Bitmap.createScaledBitmap(imageSymbol, (int) imageSize, (int) imageSize, true);
		imageViewSymbol.setImageBitmap(imageSymbol);
	    
	    addView(tile);
	}
	
	/**
	 * Depends on game, imageSize and imageViewBackground, which SetParameters sets, and it stores
	 * the new id before loading the image.
	 */
	public void ChangeBackground(Integer backgroundId){
		setBackgroundId(backgroundId);
		int resId = game.getResources().getIdentifier("game_valise_b" + backgroundId, "drawable", game.getPackageName());
	    Bitmap imageBackground = BitmapFactory.decodeResource(game.getResources(), resId);
	    imageBackground = Bitmap.createScaledBitmap(imageBackground, (int) imageSize, (int) imageSize, true);
	    imageViewBackground.setImageBitmap(imageBackground);
	}

	public JeuxRTVActivity getGame() {
		return game;
	}

	public void setGame(JeuxRTVActivity game) {
		this.game = game;
	}

	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(Integer imageId) {
		this.imageId = imageId;
	}

	public Integer getIntruId() {
		return intruId;
	}

	public void setIntruId(Integer intruId) {
		this.intruId = intruId;
	}

	public Integer getBackgroundId() {
		return backgroundId;
	}

	public void setBackgroundId(Integer backgroundId) {
		this.backgroundId = backgroundId;
	}

	/**
	 * Returns the x value passed to SetParameters; this class only stores it and does not use it
	 * for drawing.
	 */
	public Integer getXAux() {
		return x;
	}

	public void setXAux(Integer x) {
		this.x = x;
	}

	public Integer getYAux() {
		return y;
	}

	public void setYAux(Integer y) {
		this.y = y;
	}

	public void setImageSize(float imageSize) {
		this.imageSize = imageSize;
	}
}
