/*
 * Logs the player in and, on success, loads the account into the shared game state before opening
 * the home screen. resume builds the model and finds the views, reads or requests the push
 * registration id, and reads stored credentials from "bimboMobile". It then starts an auto-login
 * by uid, or an email login. Buttons set uid, email and password before calling runThread. The
 * login handlers all funnel into actionConnexion. That method shows the first error or, on
 * success, saves the typed credentials, fills the Bimbo and Trip singletons and the event flags,
 * and moves to HomeActivity. actionDisconnect clears what resume would auto-login with.
 */
package lanvavel.mabimbo.android.old.activities.connexion;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.Event;

/**
 * Login screen, the launcher: logs in with the stored or typed credentials and opens the home screen.
 */
public class ConnexionActivity extends CustomFragmentActivity {

	/**
	 * Push project number given to the registration.
	 */
	private static final String SENDER_ID = "0";

	/**
	 * Keys looked up in the login result. Each one that passes the check in the loop is handed to
	 * Event.setEvent with its boolean value.
	 */
	private static final String[] EVENTS = {"easter", "easter-offer", "steampunk-travel", "halloween-travel",
			"christmas-travel", "santa-claus-list", "friend-gift", "advent-calendar", "santa-claus-offer"};

	public String uid;
	public String email;
	public String password;
	public String regid;
	public String rebuildPseudo;
	public Boolean adminTakeover;
	public Boolean reopen;
	public boolean isGuest;

	private ConnexionModel connexionModel;
	private EditText editTextEmail;
	private EditText editTextPassword;
	private TextView textViewError;

	@Override
	protected void resume() {
		this.fullScreen = true;
		this.connexionModel = new ConnexionModel(this);
		this.model = this.connexionModel;
		this.layout = R.layout.connexion;
		launch(true, true);

		this.editTextEmail = (EditText) findViewById(R.id.connexion_email);
		this.editTextPassword = (EditText) findViewById(R.id.connexion_password);
		this.textViewError = (TextView) findViewById(R.id.connexion_error);
		// Read before any login call, so regid is already set when runThread starts.
		this.regid = getRegistrationId();

		SharedPreferences preferences = getSharedPreferences("bimboMobile", MODE_PRIVATE);
		this.uid = preferences.getString("uid", null);
		this.email = preferences.getString("email", null);
		this.password = preferences.getString("password", null);
		// A stored non-empty uid takes priority and starts the uid auto-login, whatever email is
		// stored. Without one, the email call needs both a stored email and a stored password.
		if (this.uid != null && !this.uid.isEmpty()) {
			this.model.runThread(this.connexionModel.CALL_AUTOLOG_FACEBOOK);
		} else if (!TextUtils.isEmpty(this.email) && !TextUtils.isEmpty(this.password)) {
			// Only the email is shown again; the password field stays empty even though the stored
			// password is used.
			this.editTextEmail.setText(this.email);
			this.model.runThread(this.connexionModel.CALL_CONNEXION);
		}
	}

	/**
	 * The push registration id, kept in the preferences named after this class.
	 */
	private String getRegistrationId() {
		SharedPreferences preferences = getSharedPreferences(ConnexionActivity.class.getSimpleName(), MODE_PRIVATE);
		// "" means no id was saved yet. If register throws, nothing is saved, the empty id is
		// returned, and the next resume tries again.
		String id = preferences.getString("registration_id", "");
		if (id.isEmpty()) {
			try {
				id = GoogleCloudMessaging.getInstance(this).register(SENDER_ID);
				preferences.edit().putString("registration_id", id).apply();
			} catch (IOException e) {
				U.error("GCM REGISTER " + e.getMessage());
			}
		}
		return id;
	}

	public void onClickLogin(View view) {
		// Clearing uid marks this as an email login, so actionConnexion will save the typed email
		// and password.
		this.uid = null;
		this.email = this.editTextEmail.getText().toString().trim();
		// The email is trimmed but the password is kept exactly as typed.
		this.password = this.editTextPassword.getText().toString();
		this.textViewError.setText("");
		this.model.runThread(this.connexionModel.CALL_CONNEXION);
	}

	public void onClickNewPlayer(View view) {
		goToActivity(this, BimboChooseActivity.class, null, false);
	}

	public void onClickForgotPassword(View view) {
		this.email = this.editTextEmail.getText().toString().trim();
		this.model.runThread(ConnexionModel.CALL_RETRIEVE_PASSWORD);
	}

	public void actionConnexion(CustomMap result) {
		// Example: an error map holding one entry shows that entry's "value" in the error text.
		// Nothing is saved and the screen stays open.
		if (!result.getMap("error").isEmpty()) {
			CustomMap error = (CustomMap) result.getMap("error").getArray("array").get(0);
			this.textViewError.setText(error.getString("value"));
			return;
		}
		SharedPreferences preferences = getSharedPreferences("bimboMobile", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Credentials are stored only for email logins. A uid auto-login leaves whatever email and
		// password were already saved.
		if (this.uid == null) {
			editor.putString("email", this.email);
			editor.putString("password", this.password);
		}
		editor.apply();

		Bimbo bimbo = Bimbo.Companion.getInstance();
		bimbo.setId(result.getInteger("bimboId"));
		bimbo.setUserId(result.getInteger("userId"));
		bimbo.setName(result.getString("bimboName"));
		bimbo.setLevel(result.getInteger("bimboLevel"));
		bimbo.setBoyfriendId(result.getInteger("boyfriendId"));
		bimbo.setSick(result.getBoolean("isSick"));
		bimbo.setBirthday(result.getBoolean("isBimboAnniversary"));
		bimbo.setBo(result.getInteger("bo"));
		bimbo.setBa(result.getInteger("ba"));
		bimbo.setIq(result.getFloat("iq"));
		// A guest account is the one whose e-mail the new-player screen kept under "emailGuest".
		bimbo.setGuest(this.email != null && this.email.equals(preferences.getString("emailGuest", null)));
		bimbo.setHavePet(!U.isBoolean(result.get("pet")));
		// Reset to 0 first so a destination from an earlier login does not carry over. The
		// result's destId and destLevel replace it only when destId is a String or a Number, and
		// destLevel then overwrites the level set above.
		bimbo.setDestId(0);
		if (result.get("destId") instanceof String || result.get("destId") instanceof Number) {
			bimbo.setDestId(result.getInteger("destId"));
			bimbo.setLevel(result.getInteger("destLevel"));
		}
		// Trip gets the same id, which is 0 when the result had no destination.
		Trip.getInstance().setId(bimbo.getDestId());
		for (String event : EVENTS) {
			if (U.isBoolean(result.get(event))) {
				Event.getInstance().setEvent(event, result.getBoolean(event));
			}
		}
		goToActivity(this, HomeActivity.class);
	}

	/**
	 * Uid auto-login results go through exactly the same handling as an email login.
	 */
	public void actionAutologFacebook(CustomMap result) {
		actionConnexion(result);
	}

	public void actionIsSubscribe(CustomMap result) {
		actionConnexion(result);
	}

	public void actionDisconnect() {
		// Clears every key in "bimboMobile", including "emailGuest", and nulls the fields, so the
		// next resume starts no auto-login. The registration id lives in a different preferences
		// file and is kept.
		getSharedPreferences("bimboMobile", MODE_PRIVATE).edit().clear().apply();
		this.uid = null;
		this.email = null;
		this.password = null;
	}
}
