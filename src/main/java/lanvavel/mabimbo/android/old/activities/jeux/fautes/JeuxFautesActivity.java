package lanvavel.mabimbo.android.old.activities.jeux.fautes;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.FlowLayout;

/**
 * La classe permettant de jouer au jeux de la dictée
 */
public class JeuxFautesActivity extends CustomFragmentActivity {
	public Integer index;

	@Override
	protected void resume() {
		model = new JeuxModel(this);
		layout = R.layout.fautes;
		launch(true, true);
		if (checkSession()) {
			addHistoryNull();
			((JeuxModel) model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));
			showValidButton();
			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
		}
	}

	@Override
	public void onValidAction(View view) {
		validate();
	}

	/**
	 * Permet d'afficher et préparer la dictée
	 * 
	 * @param response : Les données brutes fournies par le serveur , stockées sous forme de CustomMap
	 */
	@SuppressLint({ "InlinedApi", "CutPasteId" })
	public void displayFautes(CustomMap response) {
		index = response.getInteger("index");
		LinearLayout linearLayoutText = (LinearLayout) findViewById(R.id.fautes_relativeLayoutTexte);
		
		// on détermine la padding gauche du linearText à la marge gauche
		if ((int) activityWidth * 20 / 100 > linearLayoutText.getPaddingLeft()) {
			int paddingLeft = (int) activityWidth * 20 / 100;
		} else {
			linearLayoutText.getLeft();
		}
		linearLayoutText.setPadding(
				((int) activityWidth * 20 / 100 > linearLayoutText.getPaddingLeft()) ?  (int) activityWidth * 20 / 100 : linearLayoutText.getPaddingLeft(),
				(int) activityWidth *  9 / 100,
				linearLayoutText.getPaddingRight(),
				linearLayoutText.getPaddingBottom()
		);

		// Any open popup is closed first so popups do not stack. The new one has a play button and
		// no close button.
		if (popup != null) {
			closeAllPopup();
			popup.closePopup();
		}
		displayPopup( true, false);

		RelativeLayout relativeLayoutEditTexte = (RelativeLayout) findViewById(R.id.fautes_relativeLayoutEditText);

		// on split le texte récupéré grâce au caractère spéciale "\n" (saut de ligne)

		String[] phrases = response.getString("dictee").split("\n");


		// Nombre de mots à trouver
		int cp = 0;
		// textSize is in pixels, 3.2% of the width, and is only used for gaps and field widths.
		// The font size comes from textSizeSp: the title dimension in pixels divided by the
		// density, for example 24 px at density 2 gives 12 sp.
		float textSize = activityWidth * 3.2f / 100;
		float textSizeSp = this.getResources().getDimension(R.dimen.title) / getResources().getDisplayMetrics().density;


		// Pour chaque ligne du texte récupéré
		for(int i = 0; i < phrases.length; i++){
			//on remplace le caractère spécial "\n" (saut de ligne) par du vide s'il y en a encore
			phrases[i] = phrases[i].replace("\n", "");
			//on remplace le caractère spécial "\t" (tabulation) par du vide s'il y en a encore
			phrases[i] = phrases[i].replace("\t", "");
			//on remplace le caractère spécial "\r" (retour chariot) par du vide et les balises <br> (saut de ligne html) par "\n"
			phrases[i] = phrases[i].replace("\r", "").replace("<br>", "\n").replace("<br/>", "\n").replace("<br />", "\n");
			
			//on découpe la ligne courante du texte en mot sur le caractère espace " "
			String[] mots = phrases[i].split(" ");
			
			FlowLayout line = new FlowLayout(this); 
			
			// pour chaque mot de la chaine
			for(String mot : mots) {
				//Si ce mot contient le caractère spécial # signifiant que le premier mot séparé par le # (à gauche) est le mot à copier, 
				// et le deuxieme mot (à droite) est le mot qui se trouvait dans le editText
				if (mot.contains("#")) {
					//on incrémente le nombre de mot qu'on doit remplacer
					cp++;
					
					//on divise le mot en ses parties séparées par le #
					String[] correction = mot.split("#");
					
					// si le premier mot à corriger contient une aprostrophe, l'éditText se colle au mot, 
					// du coup on fait comme si le mot à corriger était collé au précédent directement.
					if (correction[0].contains("'")) {
						TextView freeText1 = new TextView(this); // Permet d'afficher l'article s'il y a une apostrophe (ex: d'aujourd'hui l'année)
						freeText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
						freeText1.setText(correction[0]);
						FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(0, 0);
						line.addView(freeText1, lp);
					}				
					
					//on récupère l'éditText correspondant au numéro du mot à trouver
					EditText editText = null;
					// Only the first ten "#" words get a field. From the eleventh on, editText
					// stays null and no input is shown, although cp keeps counting.
					if (cp == 1) {
						editText = (EditText) findViewById(R.id.fautes_editText1);
					} else if (cp == 2) {
						editText = (EditText) findViewById(R.id.fautes_editText2);
					} else if (cp == 3) {
						editText = (EditText) findViewById(R.id.fautes_editText3);
					} else if (cp == 4) {
						editText = (EditText) findViewById(R.id.fautes_editText4);
					} else if (cp == 5) {
						editText = (EditText) findViewById(R.id.fautes_editText5);
					} else if (cp == 6) {
						editText = (EditText) findViewById(R.id.fautes_editText6);
					} else if (cp == 7) {
						editText = (EditText) findViewById(R.id.fautes_editText7);
					} else if (cp == 8) {
						editText = (EditText) findViewById(R.id.fautes_editText8);
					} else if (cp == 9) {
						editText = (EditText) findViewById(R.id.fautes_editText9);
					} else if (cp == 10) {
						editText = (EditText) findViewById(R.id.fautes_editText10);
					}
					
					FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(0, 0);

					// Java's split drops trailing empty strings, so "mot#" yields a single part
					// and gets no field. Only two or more parts show an editable field holding the
					// second part.
					if (editText != null && correction.length > 1) {
						editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
						// The field starts inside the edit-text layout. A view that still has a
						// parent cannot be added to another one, so it is detached first and then
						// placed in the flowing line.
						relativeLayoutEditTexte.removeView(editText);
						editText.setVisibility(View.VISIBLE);
						editText.setText(correction[1]);

						Paint paint = editText.getPaint();
						// The field is as wide as its text plus half of textSize. At 1000 px wide,
						// textSize is 32, so 16 px are added.
						editText.setWidth((int) (paint.measureText(correction[1]) + (textSize / 2)));
						// The field is added only if it now has no parent. If it sat in some other
						// container, it stays where it is.
						if(editText.getParent() == null) {
							line.addView(editText, lp);
						}
					}

					// Gestion des signes après le mot à remplacer
					if (correction.length == 2 && (correction[1].contains(".") || correction[1].contains(",")) || (correction.length == 3 && (correction[2].contains(".") || correction[2].contains(",")))) {
						TextView freeText1 = new TextView(this); // Permet d'afficher la ponctuation qui suit le mot
						freeText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
						freeText1.setText(correction[correction.length - 1]);
						lp = new FlowLayout.LayoutParams((int) textSize / 2, 0);
						line.addView(freeText1, lp);
					}
				} else {
					TextView freeText = new TextView(this);
					freeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
					freeText.setText(mot);

					// Espace insécable propre au layout
					FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams((int) textSize / 2, 0);
					line.addView(freeText, lp);
				}
			}
			linearLayoutText.addView(line);	
		}
	}

	
	/** 
	 * Permet de récupérer tous les mots saisis par l'utilisateur
	 */
	public void validate() {
		// Always builds ten slots, for example "['le','chat',...]". When a field is not found, the
		// NullPointerException is caught and its slot stays empty, but the comma is still added,
		// so "['a',,'c',...]" can occur.
		String res = "[";
		EditText editText = null;

		for (int cp = 1; cp <= 10; cp++) {
			if (cp == 1) {
				editText = (EditText) findViewById(R.id.fautes_editText1);
			} else if (cp == 2) {
				editText = (EditText) findViewById(R.id.fautes_editText2);
			} else if (cp == 3) {
				editText = (EditText) findViewById(R.id.fautes_editText3);
			} else if (cp == 4) {
				editText = (EditText) findViewById(R.id.fautes_editText4);
			} else if (cp == 5) {
				editText = (EditText) findViewById(R.id.fautes_editText5);
			} else if (cp == 6) {
				editText = (EditText) findViewById(R.id.fautes_editText6);
			} else if (cp == 7) {
				editText = (EditText) findViewById(R.id.fautes_editText7);
			} else if (cp == 8) {
				editText = (EditText) findViewById(R.id.fautes_editText8);
			} else if (cp == 9) {
				editText = (EditText) findViewById(R.id.fautes_editText9);
			} else if (cp == 10) {
				editText = (EditText) findViewById(R.id.fautes_editText10);
			}

			try {
				res = res + "'" + editText.getText().toString().replace("\"", "\\\"").replace("'", "|*quote*|") + "'";
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (cp < 10 ) {
				res = res + ",";
			}
		}
		res = res + "]";
		// On envoie les données à la page de validation
		((JeuxModel) model).params = "{'value':" + res + "}";
		model.runThread(JeuxModel.CALL_VALIDATE);
	}

	public void play() {
	}
	
	
	/**
	 * The local "popup" is the content layout and shadows the field. this.popup is the CustomPopup
	 * that gets shown.
	 */
	private void displayPopup(Boolean showButton,Boolean showCloseButton) {
		V builder = new V();
	
		RelativeLayout popup = new RelativeLayout(this);
	
		LinearLayout linearVertical = new LinearLayout(this);
		linearVertical.setOrientation(LinearLayout.VERTICAL);
		linearVertical.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setHeight(LayoutParams.WRAP_CONTENT);
		builder.setMarginTop((int) activityWidth * 4 / 100);
		builder.set(linearVertical, RelativeLayout.class);
	
		TextView textPopup = new TextView(this);
		textPopup.setText(getString(R.string.GAMES_SPELLING_ACHIEVEMENT));
		textPopup.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.2f / 100);
		textPopup.setTextColor(U.getColor(this, R.color.pink));
		textPopup.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setSize((int) activityWidth * 60 / 100, LayoutParams.WRAP_CONTENT);
		builder.setMargin(0, (int) activityWidth * 6 / 100, 0, (int) activityWidth * 6 / 100);
		builder.set(textPopup, LinearLayout.class);
	
		ImageView imageHearts = new ImageView(this);
		imageHearts.setImageResource(R.drawable.rts_popup_img_hearts);
		builder.addLayoutGravity(Gravity.RIGHT);
		builder.setSize((int) activityWidth * 10 / 100, LayoutParams.WRAP_CONTENT);
		builder.setMargin(0, (int) activityWidth * 4 / 100, (int) activityWidth * 2 / 100, 0);
		builder.set(imageHearts, RelativeLayout.class); 
		
		
		TextView button = new TextView(this);
		if(showButton){
			int padding = (int) activityWidth * 2 / 100;
			button.setText(getString(R.string.JOUER));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.5f / 100);
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(R.drawable.ui_button_bg);
			button.setPadding(padding, padding, padding, padding);
			button.setGravity(Gravity.CENTER);
			builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			builder.setMargin(padding);
			builder.set(button, LinearLayout.class);
			
			buttonEffect(button);
			button.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View view) {
					// Reads the field when the click happens, which is the CustomPopup assigned
					// below.
					JeuxFautesActivity.this.popup.closePopup();
				}
			});
		}
		popup.addView(linearVertical);
		popup.addView(imageHearts);
		linearVertical.addView(textPopup);
		// The button is always created, but it is attached only when showButton is true.
		if(showButton){
			linearVertical.addView(button);
		}
		this.popup = new CustomPopup(this, null, null);
		this.popup.addComplexView(popup);
		this.popup.setShowClose(showCloseButton);
		this.popup.show();
	}

}
