/*
 * Builds batched server requests for the mini-game screens and sends each response back to the
 * game activity that owns this model. modelCall maps three call codes to refreshPage, validate or
 * canPlay. Each of these starts a batch and has genericGetInfo fill classApi and eparams from
 * gameTag. It then creates a server object under the id "gameType", queues method calls on it and
 * sends the batch. uiCall reads the returned map by those same ids and shows, blocks or ends the
 * game. validate reads gameTag without a null check, so gameTag must be set before that call.
 */
package lanvavel.mabimbo.android.old.activities.jeux;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.GameActivity;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Trip;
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
import lanvavel.mabimbo.android.old.activities.jeux.rtv.JeuxRTVActivity;
import lanvavel.mabimbo.android.old.activities.jeux.safari.JeuxSafariActivity;
import lanvavel.mabimbo.android.old.activities.jeux.ski.JeuxSkiActivity;
import lanvavel.mabimbo.android.old.activities.jeux.steampunk.JeuxSteampunkActivity;
import lanvavel.mabimbo.android.old.activities.jeux.sudoku.JeuxSudokuActivity;
import lanvavel.mabimbo.android.old.activities.jeux.volley.JeuxVolleyActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class JeuxModel extends Model {

  /**
   * Call codes passed to modelCall and returned as the id in uiCall; any other code goes to the
   * superclass.
   */
  public static final int CALL_REFRESH_PAGE = 1;
  public static final int CALL_VALIDATE = 2;
  public static final int CALL_CAN_PLAY = 4;

  /**
   * Values for gameTag. SAFARI, HALLOWEEN, CHRISTMAS, CHINE and STEAMPUNK have no case in
   * genericGetInfo, so their API class and parameters come from the activity's destinationManager.
   */
  public static final int SKI = 201;
  public static final int BEACH_VOLLEY = 202;
  public static final int RANGE_TA_VALISE = 203;
  public static final int SAFARI = 204;
  public static final int HALLOWEEN = 206;
  public static final int CHRISTMAS = 207;
  public static final int CHINE = 208;
  public static final int STEAMPUNK = 209;

  public static final int GAME_PUZZLE_1 = 101;
  public static final int GAME_PUZZLE_2 = 102;
  public static final int GAME_PUZZLE_3 = 103;
  public static final int RANGE_TON_SAC = 104;
  public static final int MASTERMIND = 105;
  public static final int GRATTAGE = 106;
  public static final int KEMO = 107;
  public static final int CORRIGE_TES_FAUTES = 108;
  public static final int KISS = 109;
  public static final int SUDOKU = 110;

  /**
   * Name of the server class to create, rebuilt by genericGetInfo before each request.
   */
  private String classApi;
  /**
   * Constructor arguments for classApi, written as a list of single-quoted objects. validate may
   * append a value to it.
   */
  private String eparams;
  /**
   * Extra argument string for the "validate" call. When it is null, validate is sent with no
   * arguments.
   */
  public String params;

  public Integer gameTag;
  /**
   * Filled from the "index" response only when that string parses as an integer.
   */
  public Integer index;

  /**
   * Outcome of the last validation whose OK popup was shown. The RTV and sudoku-loss paths return
   * before it is set.
   */
  private boolean hasWin = false;

  public JeuxModel(CustomFragmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public CustomMap modelCall(int what) {
    // Dispatch by call code; the returned map is what uiCall later receives with the same code.
    if (what == CALL_REFRESH_PAGE) {
      return refreshPage();
    } else if (what == CALL_VALIDATE) {
      return validate();
    } else if (what == CALL_CAN_PLAY) {
      return canPlay();
    } else {
      return super.modelCall(what);
    }
  }

  /**
   * Récupère l'indice, savoir si on est autorisé, obtenir le prix, savoir si on peut jouer
   */
  @Override
  public CustomMap refreshPage() {
    // Starts the batch with newRequestBoBa, while validate, canPlay and leave use newRequest.
    newRequestBoBa();

    // With no gameTag the batch is sent empty of game requests. uiCall then only handles the bonus
    // button.
    if (gameTag != null) {
      // Must run before the instantiation so classApi and eparams match the current gameTag.
      genericGetInfo();
      addInstantiationWithId("gameType", classApi, eparams);
      // Each id here becomes a key in the result map that uiCall reads, e.g. "canPlay" and
      // "isAllowOnTravel".
      addRequestWithId("isAllowOnTravel", "isAllowOnTravel", "gameType");
      addRequestWithId("canPlay", "canPlayToday", "gameType");
      addRequestWithId("price", "getPrice", "gameType");
      addRequestWithId("winningInfos", "getWinningsInfos", "gameType");
      // The second argument carries the id 'bonus', and the next request calls getInformation on
      // that id.
      addRequestWithId("haveBonus", "haveBonus", "gameType", "{'reference':'_mabimbo'},{'value':null,'id':'bonus'}");
      addRequestWithId("infoBonus", "getInformation", "bonus");

      // Extra data per game. The three puzzle tags share the same picture and size requests.
      if (gameTag.equals(GAME_PUZZLE_1) || gameTag.equals(GAME_PUZZLE_2) || gameTag.equals(GAME_PUZZLE_3)) {
        addRequestWithId("picture", "getPicture", "gameType");
        addRequestWithId("size", "getSize", "gameType");
      } else if (gameTag.equals(RANGE_TON_SAC)) {
        addRequestWithId("timeout", "getGoalTime", "gameType");
        addRequestWithId("pictures", "getPicturesURL", "gameType");
      } else if (gameTag.equals(SKI)) {
        addRequestWithId("haveSki", "haveSki", "gameType");
      } else if (gameTag.equals(KEMO)) {
        addRequestWithId("word", "getAWord", "gameType");
        addRequestWithId("wordSize", "getSizeOfWord", "gameType");
        addRequestWithId("allowedTries", "getAllowedTries", "gameType");
      } else if (gameTag.equals(CORRIGE_TES_FAUTES)) {
        addRequestWithId("index", "getTextIndex", "gameType");
        addRequestWithPlainParams("dictee", "getText", "gameType", "false");
      } else if (gameTag.equals(KISS)) {
        addRequestWithId("levelKiss", "getLevel", "gameType");
      } else {
        // Every other tag, including MASTERMIND, GRATTAGE and SUDOKU, hands this model and the tag
        // to Trip's getGameTravel before the batch is sent.
        Trip.getInstance().getGameTravel(this, gameTag);
      }
    }

    return sendRequest();
  }

  /**
   * Valide une réponse
   */
  public CustomMap validate() {
    newRequest();

    // Resets classApi and eparams, so the append below never piles up across repeated validations.
    genericGetInfo();

    // The spelling game adds its current text index as a constructor value. With index 3,
    // "{'reference':'_mabimbo'}" becomes "{'reference':'_mabimbo'},{'value':'3'}".
    if (activity instanceof JeuxFautesActivity) {
      JeuxFautesActivity a = (JeuxFautesActivity) activity;
      eparams += ",{'value':'" + a.index + "'}";
    }

    addInstantiationWithId("gameType", classApi, eparams);

    if (params == null) {
      addRequestWithId("validate", "validate", "gameType");
    } else {
      addRequestWithId("validate", "validate", "gameType", params);
    }

    // KISS re-reads its level after a validation, and STEAMPUNK re-checks whether it can play
    // again. The steampunk activity gets these in endGame.
    if (gameTag.equals(KISS)) {
      addRequestWithId("levelKiss", "getLevel", "gameType");
    } else if (gameTag.equals(STEAMPUNK)) {
      addRequestWithId("canPlayToday", "canPlayToday", "gameType");
    }

    // Its text is cleaned up and shown in the win popup by uiCall.
    addRequestWithId("getWinnings", "getWinnings", "gameType");

    return sendRequest();
  }

  /**
   * Savoir si on peut lancer le jeu
   */
  public CustomMap canPlay() {
    // The result reaches JeuxActivity.actionGoToGame through uiCall with CALL_CAN_PLAY.
    newRequest();

    genericGetInfo();

    addInstantiationWithId("gameType", classApi, eparams);
    addRequestWithId("canPlay", "canPlayToday", "gameType");
    addRequestWithId("isAllowOnTravel", "isAllowOnTravel", "gameType");

    return sendRequest();
  }

  /**
   * Finir le voyage
   */
  public CustomMap leave() {
    // Needs no gameTag and is not reached through modelCall. It queues checks on the player
    // reference and a static login on the Voyage class, then marks the trip arrived and reads the
    // destination id.
    newRequest();
    addRequestWithId("canTravel", "canTravel", "_mabimbo");
    addRequestWithId("getError", "getError", "_mabimbo");
    addStaticRequestWithId("login", "login", "Voyage", "{'reference':'_mabimbo'}");
    addRequestWithId("arrive", "setArrived", "_bimboVoyage");
    addRequestWithId("destId", "getDestId", "_bimboVoyage");

    return sendRequest();
  }

  /**
   * Constructeur le params générique
   */
  private void genericGetInfo() {
    // With a null gameTag, classApi and eparams keep their previous values.
    if (gameTag != null) {
      switch (gameTag) {
        case GAME_PUZZLE_1:
          classApi = "GamePuzzle";
          // The difficulty word and destination id are concatenated into the string. For example,
          // GAME_PUZZLE_1 with destination 12 gives
          // "{'reference':'_mabimbo'},{'value':'facile'},{'value':'12'}".
          eparams = "{'reference':'_mabimbo'},{'value':'facile'},{'value':'" + bimbo.getDestId() + "'}";
          break;
        case GAME_PUZZLE_2:
          classApi = "GamePuzzle";
          eparams = "{'reference':'_mabimbo'},{'value':'moyen'},{'value':'" + bimbo.getDestId() + "'}";
          break;
        case GAME_PUZZLE_3:
          classApi = "GamePuzzle";
          eparams = "{'reference':'_mabimbo'},{'value':'difficile'},{'value':'" + bimbo.getDestId() + "'}";
          break;
        case RANGE_TON_SAC:
          classApi = "GameBag";
          eparams = "{'reference':'_mabimbo'},{'value':'" + bimbo.getDestId() + "'}";
          break;
        case MASTERMIND:
          classApi = "GameDiamind";
          eparams = "{'reference':'_mabimbo'}";
          break;
        case KEMO:
          classApi = "GameKemo";
          eparams = "{'reference':'_mabimbo'}";
          break;
        case CORRIGE_TES_FAUTES:
          classApi = "GameSpelling";
          eparams = "{'reference':'_mabimbo'}";
          break;
        case KISS:
          classApi = "GameKiss";
          eparams = "{'reference':'_mabimbo'}";
          break;
        case GRATTAGE:
          classApi = "GameScratch";
          eparams = "{'reference':'_mabimbo'}";
          break;
        case SKI:
          classApi = "GameSki";
          eparams = "{'reference':'_mabimbo'}";
          break;
        case BEACH_VOLLEY:
          classApi = "GameVolley";
          eparams = "{'reference':'_mabimbo'}";
          break;
        case RANGE_TA_VALISE:
          classApi = "GameValise";
          eparams = "{'reference':'_mabimbo'}";
          break;
        case SUDOKU:
          classApi = "GameSudoku";
          eparams = "{'reference':'_mabimbo'},{'value':'" + bimbo.getDestId() + "'}";
          break;
        default:
          // Element 0 is the class name and element 1 the parameters. When element 0 is null, both
          // fields stay unchanged.
          String[] info = activity.destinationManager.getGameClassApiAndParams(gameTag);
          if (info[0] != null) {
            classApi = info[0];
            eparams = info[1];
          }
          break;
      }
    }
  }

  @Override
  public void uiCall(int id, CustomMap map) {
    // The superclass handles the map first, then the game-specific handling below runs.
    super.uiCall(id, map);

    if (id == CALL_REFRESH_PAGE) {
      // A missing key counts as no bonus. The null check keeps getBoolean from being called on an
      // absent value.
      if (map.get("haveBonus") != null && map.getBoolean("haveBonus")) {
        activity.showInfoButton();
        activity.setInfoBonus(map.getMap("infoBonus"));
      } else {
        activity.hideInfoButton();
      }

      if (gameTag != null) {
        // This is true only on a trip where the game is not allowed on travel. With isTrip true
        // and isAllowOnTravel false, the not-allowed popup shows. When isTrip is false, only
        // canPlay is checked.
        if (bimbo.isTrip() && !(bimbo.isTrip() && map.getBoolean("isAllowOnTravel"))) {
          activity.managePopupGoBack(activity.getString(R.string.GAMES_MODEL_NOT_ALLOWED));
        } else if (!map.getBoolean("canPlay")) {
          activity.managePopupGoBack(activity.getString(R.string.GAMES_MODEL_CANNOT_PLAY));
        } else {
          if (U.isInteger(map.getString("index"))) {
            this.index = map.getInteger("index");
          }

          // The first matching activity type gets the response. Some display methods need no map,
          // and an activity type not listed here shows nothing.
          if (activity instanceof JeuxPuzzleActivity) {
            JeuxPuzzleActivity a = (JeuxPuzzleActivity) activity;
            a.displayPuzzle(map);
          } else if (activity instanceof RTSActivity) {
            RTSActivity a = (RTSActivity) activity;
            a.displayRTS(map);
          } else if (activity instanceof MastermindActivity) {
            MastermindActivity a = (MastermindActivity) activity;
            a.displayMastermind(map);
          } else if (activity instanceof GrattageActivity) {
            GrattageActivity a = (GrattageActivity) activity;
            a.displayGrattage(map);
          } else if (activity instanceof JeuxFautesActivity) {
            JeuxFautesActivity a = (JeuxFautesActivity) activity;
            a.displayFautes(map);
          } else if (activity instanceof JeuxBisousActivity) {
            JeuxBisousActivity a = (JeuxBisousActivity) activity;
            a.displayBisous(map);
          } else if (activity instanceof JeuxSudokuActivity) {
            JeuxSudokuActivity a = (JeuxSudokuActivity) activity;
            a.displaySudoku(map);
          } else if (activity instanceof JeuxVolleyActivity) {
            JeuxVolleyActivity a = (JeuxVolleyActivity) activity;
            a.displayVolley(map);
          } else if (activity instanceof JeuxSkiActivity) {
            JeuxSkiActivity a = (JeuxSkiActivity) activity;
            a.displaySki(map);
          } else if (activity instanceof JeuxSafariActivity) {
            JeuxSafariActivity a = (JeuxSafariActivity) activity;
            a.displaySafari(map);
          } else if (activity instanceof JeuxCadeauxActivity) {
            JeuxCadeauxActivity a = (JeuxCadeauxActivity) activity;
            a.displayCadeaux();
          } else if (activity instanceof JeuxHalloweenActivity) {
            JeuxHalloweenActivity a = (JeuxHalloweenActivity) activity;
            a.displayHalloween();
          } else if (activity instanceof JeuxKemoActivity) {
            JeuxKemoActivity a = (JeuxKemoActivity) activity;
            a.displayKemo(map);
          } else if (activity instanceof JeuxRTVActivity) {
            JeuxRTVActivity a = (JeuxRTVActivity) activity;
            a.displayRTV();
          } else if (activity instanceof JeuxEventailActivity) {
            JeuxEventailActivity a = (JeuxEventailActivity) activity;
            a.displayEventail(map);
          } else if (activity instanceof JeuxSteampunkActivity) {
            JeuxSteampunkActivity a = (JeuxSteampunkActivity) activity;
            a.displaySteampunk();
          }
        }
      }
    } else if (id == CALL_CAN_PLAY) {
      ((JeuxActivity) activity).actionGoToGame(map);
    } else if (id == CALL_VALIDATE) {
      // Win or loss is taken from the boolean under "validate".
      U.log("GAME", "VALIDE GAME " + activity.getLocalClassName());

      // The steampunk game ends on its own terms and gets no popup from this model.
      if (activity instanceof JeuxSteampunkActivity) {
        ((JeuxSteampunkActivity) activity).endGame(map);
      } else {
        V builder;
        ImageView img;
        boolean win = false;

        if (map.getBoolean("validate")) {
          win = true;

          // Strips the server's HTML from the winnings text. "<b>10</b> pts<br /><br />bonus"
          // becomes "10 pts\nbonus".
          String infosWinning =
            map.getString("getWinnings").replace("<br /><br />", "\n").replace("<b>", "").replace("</b>", "")
              .replace("\n\t\t\t\t\t", "");

          builder = new V();
          img = new ImageView(activity);
          img.setImageResource(R.drawable.game_popup_win);
          // The image is half the activity width, with a margin of 4% of it. On a 1080-wide
          // activity that is 540 wide with a 43.2 margin.
          builder.setSize(activity.activityWidth * 50.0F / 100.0F, LayoutParams.WRAP_CONTENT);
          builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
          builder.setMargin(activity.activityWidth * 4.0F / 100.0F);
          builder.set(img, LinearLayout.class);
          activity.popup = new CustomPopup(activity, img, activity.getString(R.string.GAMES_MODEL_WIN, infosWinning));

          // RTV shows the win popup with no close or OK button. After 5 seconds it closes the
          // popup and calls actionEnd. The return skips the OK button and the hasWin update.
          if (activity instanceof JeuxRTVActivity) {
            ((JeuxRTVActivity) activity).popup.setShowClose(false);
            ((JeuxRTVActivity) activity).popup.show();

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                ((JeuxRTVActivity) activity).popup.closePopup();
                ((JeuxRTVActivity) activity).actionEnd();
              }
            }, 5 * 1000);

            return;
          }
        } else {
          // A sudoku loss shows only a simple dialog and returns, so the player stays on the grid.
          if (activity instanceof JeuxSudokuActivity) {
            SimpleFragment.getInstances("", activity.getString(R.string.GAMES_SUDOKU_FALSE))
              .show(activity.getSupportFragmentManager());
            return;
          }

          builder = new V();
          img = new ImageView(activity);
          img.setImageResource(R.drawable.game_popup_loose);
          builder.setSize(activity.activityWidth * 50.0F / 100.0F, LayoutParams.WRAP_CONTENT);
          builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
          builder.setMargin(activity.activityWidth * 4.0F / 100.0F);
          builder.set(img, LinearLayout.class);
          activity.popup = new CustomPopup(activity, img, activity.getString(R.string.GAMES_MODEL_LOOSE));
        }

        // This becomes button 0, which getButton(0) fetches below to attach the click handler.
        activity.popup.addButton(activity.getString(R.string.OK), null);
        activity.popup.setShowClose(false);
        activity.popup.show();

        hasWin = win;

        // With no tutorial, OK goes back through ads. With a tutorial, it goes through goGame.
        activity.popup.getButton(0).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!Tutorial.hasTuto(activity)) {
              ads();
            } else {
              goGame();
            }
          }
        });
      }
    }
  }

  /**
   * Reached from the OK button only while a tutorial exists. It checks the tutorial again before
   * choosing a path.
   */
  private void goGame() {
    boolean hasTuto = Tutorial.hasTuto(activity);

    // For scratch, RTS and Kemo in the tutorial, levels 36, 22, 7 and 6 advance the tutorial and
    // open GameActivity. Any other level only closes the popup and leaves the activity open.
    if (activity instanceof GrattageActivity || activity instanceof RTSActivity ||
      activity instanceof JeuxKemoActivity) {
      activity.popup.closePopup();

      if (!hasTuto) {
        activity.goBack();
      } else {
        Tutorial tutorial = Tutorial.getInstance();
        int level = tutorial.getLevel(activity);

        U.log("TUTOLEVEL : " + level);

        if (level == 36) {
          tutorial.next(activity);
          activity.goToActivity(activity, GameActivity.class);
        } else if (level == 22) {
          tutorial.next(activity);
          activity.goToActivity(activity, GameActivity.class);
        } else if (level == 7) {
          tutorial.next(activity);
          activity.goToActivity(activity, GameActivity.class);
        } else if (level == 6) {
          tutorial.next(activity);
          activity.goToActivity(activity, GameActivity.class);
        }
      }
    } else {
      // All other games close the popup and go back, whatever the tutorial state.
      activity.popup.closePopup();
      activity.goBack();
    }
  }

  /**
   * Passes the finished activity's local class name under "lastGame" to goBack, so the previous
   * screen knows which game just ended.
   */
  private void ads() {
    CustomMap map = new CustomMap();
    map.put("lastGame", activity.getLocalClassName());
    activity.popup.closePopup();
    activity.goBack(map);
  }
}
