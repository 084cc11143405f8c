/*
 * Shows the game list and opens the chosen game once the server allows it. resume installs
 * JeuxModel and the list layout. Only with a valid session does it wire an adapter over the
 * actions list, restore any saved scroll position and start the page refresh. A tap stores the
 * chosen game in the model's gameTag and runs a CALL_CAN_PLAY request. actionGoToGame takes a
 * response holding canPlay and isAllowOnTravel, checks travel and then play permission, saves the
 * list's scroll state under the class name, and opens the activity that matches gameTag with that
 * tag passed as "game".
 */
package lanvavel.mabimbo.android.old.activities.jeux;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.bisous.JeuxBisousActivity;
import lanvavel.mabimbo.android.old.activities.jeux.cadeaux.JeuxCadeauxActivity;
import lanvavel.mabimbo.android.old.activities.jeux.eventail.JeuxEventailActivity;
import lanvavel.mabimbo.android.old.activities.jeux.fautes.JeuxFautesActivity;
import lanvavel.mabimbo.android.old.activities.jeux.grattage.GrattageActivity;
import lanvavel.mabimbo.android.old.activities.jeux.halloween.JeuxHalloweenActivity;
import lanvavel.mabimbo.android.old.activities.jeux.kemo.JeuxKemoActivity;
import lanvavel.mabimbo.android.old.activities.jeux.mastermind.MastermindActivity;
import lanvavel.mabimbo.android.old.activities.jeux.puzzle.JeuxPuzzleActivity;
import lanvavel.mabimbo.android.old.activities.jeux.rts.RTSActivity;
import lanvavel.mabimbo.android.old.activities.jeux.safari.JeuxSafariActivity;
import lanvavel.mabimbo.android.old.activities.jeux.ski.JeuxSkiActivity;
import lanvavel.mabimbo.android.old.activities.jeux.steampunk.JeuxSteampunkActivity;
import lanvavel.mabimbo.android.old.activities.jeux.sudoku.JeuxSudokuActivity;
import lanvavel.mabimbo.android.old.activities.jeux.volley.JeuxVolleyActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.activities.ListViewDefaultAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JeuxActivity extends CustomFragmentActivity{

	@Override
	protected void resume() {
		// The model is set before launch, and before the listener and the refresh below use it; it
		// is rebuilt on every resume.
		model=new JeuxModel(this);
		layout=R.layout.ui_listview;
		launch(true);
		// Without a valid session nothing below runs: no adapter, no click handling and no
		// refresh.
		if (checkSession()==true){
			
			addHistory();
			
			listView=(ListView) findViewById(R.id.ui_listView_listView);
			// A new empty list is created on each resume, so entries from an earlier visit are not
			// kept.
			actions=new LinkedList<Map<String,Object>>();
			
			applyWhiteFilter(listView, 0);

			listView.setAdapter(new ListViewDefaultAdapter(this,actions));
			
			// Restores the scroll position that actionGoToGame saved before leaving, then removes
			// it so it is applied only once.
			if (state.containsKey(getClass().getName())!=false){
				listView.onRestoreInstanceState(state.get(getClass().getName()));
				state.remove(getClass().getName());
			}

			// The sudoku test comes before the plain position 9 test, so on a trip position 9
			// opens sudoku and otherwise mastermind; position 19 opens sudoku in either case.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
                @Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                    
					// Only odd positions map to games. Any other position, or 11 while on a trip,
					// runs no request.
					if(position==1){((JeuxModel)model).gameTag=JeuxModel.GAME_PUZZLE_1;}  // puzzle
					else if (position==3){((JeuxModel)model).gameTag=JeuxModel.GAME_PUZZLE_2;}  // puzzle
					else if (position==5){((JeuxModel)model).gameTag=JeuxModel.GAME_PUZZLE_3;}  // puzzle
					else if (position==7){((JeuxModel)model).gameTag=JeuxModel.RANGE_TON_SAC;}
					else if ((position==9&&bimbo.isTrip()==true)||position==19){((JeuxModel)model).gameTag=JeuxModel.SUDOKU;}  //sudoku
					else if (position==9){((JeuxModel)model).gameTag=JeuxModel.MASTERMIND;}  // jeu mastermind
					else if (position==11&&bimbo.isTrip()==false){((JeuxModel)model).gameTag=JeuxModel.GRATTAGE;} // jeu grattage
					else if (position==13){((JeuxModel)model).gameTag=JeuxModel.KEMO;} // jeu kemo
					else if (position==15){((JeuxModel)model).gameTag=JeuxModel.CORRIGE_TES_FAUTES;} // jeu des fautes
					else if (position==17){((JeuxModel)model).gameTag=JeuxModel.KISS;} // bisous
					
					else if (position==21){((JeuxModel)model).gameTag=JeuxModel.SKI;} // ski
					else if (position==23){((JeuxModel)model).gameTag=JeuxModel.BEACH_VOLLEY;} // volley
					else {return;}
		
					// Reached only after gameTag was set for this tap, so the can-play check and
					// actionGoToGame see the chosen game.
					model.runThread(JeuxModel.CALL_CAN_PLAY);
				}
			});

			// Runs after the listener is in place, on every resume with a valid session.
			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
		}

	}
	
	/**
	 * Expects a response holding canPlay and isAllowOnTravel, and relies on gameTag having been
	 * set by the last tap.
	 */
	public void actionGoToGame(CustomMap pResponse){
		// Passes when not on a trip, or on a trip with isAllowOnTravel true. On a trip with it
		// false, the not-allowed toast shows and canPlay is not looked at.
		if (bimbo.isTrip()==false||(bimbo.isTrip()==true && pResponse.getBoolean("isAllowOnTravel")==true)){
			if (pResponse.getBoolean("canPlay")){
                                    

		        CustomMap map = new CustomMap();
		        // Saved before leaving so resume can put the list back at the same scroll
		        // position; it is stored even if no branch below matches.
		        state.put(JeuxActivity.class.getName(),listView.onSaveInstanceState());
		        // With no model there is no gameTag to read, so an error is shown instead of a
		        // game.
		        if(model==null){
		        	displayError();
		        }else{
		        	// Every branch passes its own tag as "game" and opens the game with the flag
		        	// true. The three puzzle tags share JeuxPuzzleActivity and differ only by that
		        	// value, and a tag that matches no branch opens nothing.
		        	if(((JeuxModel)model).gameTag==JeuxModel.GAME_PUZZLE_1){
		        		map.put("game", JeuxModel.GAME_PUZZLE_1);
		        		goToActivity(this, JeuxPuzzleActivity.class, map,true);
		        	}else if(((JeuxModel)model).gameTag==JeuxModel.GAME_PUZZLE_2){
		        		map.put("game", JeuxModel.GAME_PUZZLE_2);
		        		goToActivity(this, JeuxPuzzleActivity.class, map,true);
		        	}else if(((JeuxModel)model).gameTag==JeuxModel.GAME_PUZZLE_3){
		        		map.put("game", JeuxModel.GAME_PUZZLE_3);
		        		goToActivity(this, JeuxPuzzleActivity.class, map,true);
		        	}else if(((JeuxModel)model).gameTag==JeuxModel.RANGE_TON_SAC){
		        	    map.put("game", JeuxModel.RANGE_TON_SAC);
                        goToActivity(this, RTSActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.MASTERMIND){ // le mastermind
		        	    map.put("game", JeuxModel.MASTERMIND);
                        goToActivity(this, MastermindActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.GRATTAGE){ // grattage
                        map.put("game",JeuxModel.GRATTAGE);
                        goToActivity(this, GrattageActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.KEMO){ //kemo
                        map.put("game",JeuxModel.KEMO);
                        goToActivity(this, JeuxKemoActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.CORRIGE_TES_FAUTES){ //fautes
                        map.put("game",JeuxModel.CORRIGE_TES_FAUTES);
                        goToActivity(this, JeuxFautesActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.KISS){ //bisous
                        map.put("game",JeuxModel.KISS);
                        goToActivity(this, JeuxBisousActivity.class, map,true);
                    } else if(((JeuxModel)model).gameTag==JeuxModel.SUDOKU){ //sudoku
                        map.put("game",JeuxModel.SUDOKU);
                        goToActivity(this, JeuxSudokuActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.SKI){ //ski
                        map.put("game",JeuxModel.SKI);
                        goToActivity(this, JeuxSkiActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.BEACH_VOLLEY){ // volley
                        map.put("game",JeuxModel.BEACH_VOLLEY);
                        goToActivity(this, JeuxVolleyActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.STEAMPUNK){  // steampunk
                        map.put("game",JeuxModel.STEAMPUNK);
                        goToActivity(this, JeuxSteampunkActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.CHINE){  // eventail
                        map.put("game",JeuxModel.CHINE);
                        goToActivity(this, JeuxEventailActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.HALLOWEEN){  // halloween
                        map.put("game",JeuxModel.HALLOWEEN);
                        goToActivity(this, JeuxHalloweenActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.CHRISTMAS){  // cadeaux
                        map.put("game",JeuxModel.CHRISTMAS);
                        goToActivity(this, JeuxCadeauxActivity.class, map,true);
                    }else if(((JeuxModel)model).gameTag==JeuxModel.SAFARI){  // safari    
                        map.put("game",JeuxModel.SAFARI);
                        goToActivity(this, JeuxSafariActivity.class, map,true);
                    }
                        
		        }
			}else{
				// Play permission was refused after travel permission passed.
				CustomToast.show(this, getString(R.string.GAMES_MODEL_CANNOT_PLAY),false);
			}
		}else{
			CustomToast.show(this, getString(R.string.GAMES_MODEL_NOT_ALLOWED),false);
		}


	}


	/**
	 * Rows shown by the list adapter; replaced with a fresh list on each resume.
	 */
	public List<Map<String, Object>> actions;
	/**
	 * Looked up again on each resume and read by actionGoToGame to save its scroll state.
	 */
	public ListView listView;

	/**
	 * Same as the four-argument form with a null separator.
	 */
	public Map<String, Object> createAction(String text,String description,Object img){
		return createAction(text,description,img,null);
	}
	public Map<String, Object> createAction(String title, String description, Object img,
			Boolean separator) {
		
		// Each call returns a new map with title, description and img stored as given.
		Map<String, Object> action = new HashMap<>();
		action.put("title", title);
		action.put("description", description);
		action.put("img", img);
		return action;
	}

}
