/*
 * Robolectric tests drive the profile and login screens against the stub server. Login state lives
 * in the "UserPrefs" shared preferences and in the server session, and the tests check that the
 * two agree. loggedInProfile signs in through TestSupport.login, then waits until the profile
 * shows the server's user. Changes made on screen are confirmed by polling TestSupport.get on
 * /api/get-user-info until the server reflects them, because the requests finish asynchronously.
 */
package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    /**
     * Waits until the loader is merely not VISIBLE, so INVISIBLE passes as well as GONE.
     */
    private static ProfileActivity profile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.waitFor(() -> profile.findViewById(R.id.bubbleLoader).getVisibility() != View.VISIBLE);
        return profile;
    }

    /**
     * The login intent must lead to ProfileActivity; the wait then requires both the logged-in
     * layout and the user name "demo" before returning.
     */
    private static ProfileActivity loggedInProfile() {
        assertEquals(ProfileActivity.class.getName(), TestSupport.login("demo", "demo123").getComponent().getClassName());
        ProfileActivity profile = profile();
        TestSupport.waitFor(() -> profile.findViewById(R.id.loggedInLayout).getVisibility() == View.VISIBLE
                && "demo".contentEquals(((TextView) profile.findViewById(R.id.txtUserName)).getText()));
        return profile;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutShowsTheLoginPromptOnly() {
        ProfileActivity profile = profile();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.loggedOutLayout).getVisibility());
        // Logged out, the watchlist, favorites and continue-watching items are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.watchlistItem).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.favoritesItem).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.continueWatchingItem).getVisibility());
        profile.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.identifierInput)).setText("demo");
        login.findViewById(R.id.signInButton).performClick();
        // With the password empty, the error shows at once and the sign-in button stays enabled.
        assertEquals(View.VISIBLE, login.findViewById(R.id.errorMessage).getVisibility());
        assertTrue(login.findViewById(R.id.signInButton).isEnabled());

        ((EditText) login.findViewById(R.id.passwordInput)).setText("wrong");
        login.findViewById(R.id.signInButton).performClick();
        // The wrong password is rejected after an asynchronous reply; the screen stays open and
        // isLoggedIn stays false.
        TestSupport.waitFor(() -> "Invalid password".contentEquals(((TextView) login.findViewById(R.id.errorMessage)).getText()));
        assertFalse(login.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", 0).getBoolean("isLoggedIn", false));
    }

    @Test
    public void loginThenTheProfileComesFromTheServer() {
        ProfileActivity profile = loggedInProfile();
        assertEquals("demo@example.com", text(profile, R.id.txtUserEmail));
        // The joined date only has to appear within the text, so a label around it is allowed.
        assertTrue(text(profile, R.id.txtJoinedDate).contains("Nov 15, 2025"));
        // The server's email is also cached in UserPrefs.
        assertEquals("demo@example.com", RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", 0).getString("userEmail", ""));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.watchlistItem).getVisibility());
    }

    @Test
    public void languageAndSwitchChangesReachTheServer() throws Exception {
        ProfileActivity profile = loggedInProfile();
        profile.findViewById(R.id.videoLanguageCard).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the language list maps to "dub" on the server.
        shadowOf(dialog.getListView()).performItemClick(1);
        // Idling the main looper runs the click's handling before the server is polled.
        shadowOf(Looper.getMainLooper()).idle();
        // Any exception while the change is still in flight counts as not yet done, and waitFor
        // keeps polling.
        TestSupport.waitFor(() -> {
            try {
                return "dub".equals(TestSupport.get("/api/get-user-info").getJSONObject("data").getString("video_language"));
            } catch (Exception e) {
                return false;
            }
        });
        profile.findViewById(R.id.switchHideWatchlist).performClick();
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.get("/api/get-user-info").getJSONObject("data").getBoolean("hide_watchlist");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aFailedReloadKeepsTheFetchedBioAndSettings() {
        ProfileActivity profile = loggedInProfile();
        // The reload fails after stopNow, and the edit dialog still shows the bio fetched at
        // login, so a failed fetch does not wipe it.
        stub.stopNow();
        SwipeRefreshLayout swipe = profile.findViewById(R.id.swipeRefresh);
        TestSupport.pull(swipe);
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        profile.findViewById(R.id.btnEditProfile).performClick();
        assertEquals("Cricket and anime fan", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etBio)).getText().toString());
    }

    @Test
    public void theBellCountsNotificationsHomeLoads() {
        ProfileActivity profile = profile();
        // Home's notification load updates the shared counter, and the already open profile's
        // badge picks up the 3 unread.
        Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = profile.findViewById(R.id.notificationBadge);
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".contentEquals(badge.getText()));
    }

    @Test
    public void editProfileRefusesAnEmptyNameThenSavesWithAPickedAvatar() throws Exception {
        ProfileActivity profile = loggedInProfile();
        profile.findViewById(R.id.btnEditProfile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etUsername);
        // A name of only spaces counts as empty and is refused with a toast.
        name.setText("  ");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("Username cannot be empty", ShadowToast.getTextOfLatestToast());

        RecyclerView avatars = dialog.findViewById(R.id.gridAvatars);
        // The avatar grid fills asynchronously with 4 avatars.
        TestSupport.waitFor(() -> avatars.getAdapter() != null && avatars.getAdapter().getItemCount() == 4);
        avatars.measure(0, 0);
        avatars.layout(0, 0, 1000, 1000);
        avatars.findViewHolderForAdapterPosition(2).itemView.performClick();
        // After the click, the looper is idled and the grid laid out again so the rebound holder
        // shows the selection ring.
        shadowOf(Looper.getMainLooper()).idle();
        avatars.measure(0, 0);
        avatars.layout(0, 0, 1000, 1000);
        assertEquals(View.VISIBLE, avatars.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selectedRing).getVisibility());

        name.setText("demo");
        ((EditText) dialog.findViewById(R.id.etBio)).setText("Loves Test cricket");
        dialog.findViewById(R.id.btnSave).performClick();
        // The dialog closes only after a successful save, so the server is read once it is gone.
        TestSupport.waitFor(() -> !dialog.isShowing());
        JSONObject user = TestSupport.get("/api/get-user-info").getJSONObject("data");
        assertEquals("Loves Test cricket", user.getString("bio"));
        // Position 2 saves avatar3: the file number is the position plus one.
        assertEquals("/profile-icons/avatar3.png", user.getString("avatar"));
    }

    @Test
    public void logoutAsksThenClearsTheSession() throws Exception {
        ProfileActivity profile = loggedInProfile();
        profile.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> profile.findViewById(R.id.loggedOutLayout).getVisibility() == View.VISIBLE);
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", 0).getString("userName", null));
        assertEquals("User not logged in", TestSupport.get("/api/get-user-info").getString("error"));
    }

    @Test
    public void aSessionTheServerForgotLogsOutLocally() {
        // A local login flag with no server session: loading the profile resets the flag to false
        // and shows the logged-out layout.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", 0).edit()
                .putBoolean("isLoggedIn", true).putString("userName", "ghost").commit();
        ProfileActivity profile = profile();
        TestSupport.waitFor(() -> profile.findViewById(R.id.loggedOutLayout).getVisibility() == View.VISIBLE);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", 0).getBoolean("isLoggedIn", true));
    }
}
