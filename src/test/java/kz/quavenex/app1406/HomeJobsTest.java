/*
 * Checks the options screen: city choice, the settings panel with its database update and
 * statistics upload, the keep-screen-on option, the call panel, the feedback form and the
 * no-network popup. Tests that need a server start a stub DirectoryServer on port 80, given
 * target/assets and the root of a temporary folder created for each test. stopServer shuts the
 * server down after every test. Tests also stop and restart it midway to drive the failure paths.
 * Results that arrive asynchronously are polled with waitFor instead of being asserted right after
 * a tap.
 */
package kz.quavenex.app1406;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.DirectoryServer;

/** City choice, the settings panel with the database update, the call panel and the feedback. */
public class HomeJobsTest extends AppTest {
    /**
     * JUnit creates a fresh folder for each test, so files the server kept in one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder serverData = new TemporaryFolder();
    private DirectoryServer server;

    private void serve() throws IOException {
        // Each call replaces the field with a new server instance. That is how a test brings the
        // server back after stopping it.
        server = DirectoryServer.start(80, new File("target/assets"), serverData.getRoot());
    }

    @After
    public void stopServer() {
        // Tests that never call serve() leave the field null.
        if (server != null) server.stop();
    }

    /**
     * Reads all texts of the latest dialog through its decor view.
     */
    private static String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void cityChoiceSwitchesButtonsPhoneAndDatabase() {
        start();
        // Choosing Astana switches the button tags, the background and the phone shown on the
        // options screen.
        tap("Астана");
        OptionsFragment home = activity.optFrag;
        assertEquals("active", home.astanaBtn.getTag());
        assertEquals("inactive", home.pavlodarBtn.getTag());
        assertEquals(R.drawable.bg_astana1, shadowOf(home.optBG.getBackground()).getCreatedFromResId());
        assertEquals("+77000000000*", home.callPhone.getText().toString());

        search("здоровье");
        screen(HintsFragment.class);
        tap("Название фирм");
        // Search results now come from the Astana data: "Аптека Здоровье" is listed with an Astana
        // address.
        assertTrue(texts(screen(CompanyListFragment.class).lv).startsWith("Аптека Здоровье\nАстана, Абая, 52"));

        // After a restart the choice of Astana is still active.
        start();
        assertEquals("active", screen(OptionsFragment.class).astanaBtn.getTag());
        tap("Павлодар");
        assertEquals("7593", activity.cityId);
        assertEquals(R.drawable.bg_pavlodar1, shadowOf(activity.optFrag.optBG.getBackground()).getCreatedFromResId());
    }

    @Test
    public void settingsPanelUpdatesTheDatabaseAndUploadsTheStatistics() throws Exception {
        serve();
        start();
        search("zzqx");
        screen(NotFoundFragment.class);
        activity.onBackPressed();
        activity.onBackPressed();
        OptionsFragment home = screen(OptionsFragment.class);
        home.settingBtn.performClick();
        // Opening settings asks the server for its date. The answer is in once
        // lastDBUpdateServerTime starts with [".
        waitFor("server date", () -> activity.lastDBUpdateServerTime.startsWith("[\""));
        assertEquals(View.VISIBLE, home.settingWindow.getVisibility());
        assertEquals("Доступна новая версия базы данных", home.dbInfoText.getText().toString());

        // a failed download keeps the database and offers the update again
        server.stop();
        tap("Обновить базу");
        // The wait ends on any text other than "Обновление...", so a failure message would also
        // end it. The assertion on the next line then requires the offer of a new version.
        waitFor("failed update", () -> !home.dbInfoText.getText().toString().equals("Обновление..."));
        assertEquals("Доступна новая версия базы данных", home.dbInfoText.getText().toString());
        serve();

        tap("Обновить базу");
        waitFor("update", () -> home.dbInfoText.getText().toString().equals("Обновление прошло успешно"));
        assertEquals("100%", home.dbUpdPBPercent.getText().toString());
        File sent = new File(server.statisticsDir(), "db_statistic_" + activity.deviceName);
        // The upload counts as done when the server's copy is non-empty and the local database of
        // the same name no longer exists.
        waitFor("statistics upload", () -> sent.length() > 0 && !activity.getDatabasePath(sent.getName()).exists());

        search("здоровье");
        screen(HintsFragment.class);
        activity.onBackPressed();
        activity.onBackPressed();
        screen(OptionsFragment.class).settingBtn.performClick();
        settle();
        // After the update the panel reports the database as current and hides the update
        // controls.
        assertEquals("База данных актуальна", activity.optFrag.dbInfoText.getText().toString());
        assertEquals(View.GONE, activity.optFrag.updateWrapper.getVisibility());
    }

    @Test
    public void keepScreenOnCheckboxIsSavedAndFollowedByTheWindow() {
        start();
        int flags = activity.getWindow().getAttributes().flags;
        // The flag is already set at start. Unticking the option clears it and stores false under
        // "BlockScreen".
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.optFrag.settingBtn.performClick();
        settle();
        tap("Не отключать подсветку экрана");
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(activity.prefSingletone.getPreferencesBool("BlockScreen"));
    }

    @Test
    public void callPanelCallsTheCityOrSaysSkypeIsMissing() {
        start();
        tap("Позвонить в справочную");
        assertEquals(View.VISIBLE, activity.optFrag.callWindow.getVisibility());
        activity.optFrag.callPhoneBtn.performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+77000000001", call.getDataString());

        // checkActivities(true) makes Robolectric refuse intents that no activity resolves. The
        // Skype intent therefore fails, and the app shows its alert instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.optFrag.callSkypeBtn.performClick();
        settle();
        assertEquals("У вас не установлен Skype\nOk\n", texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
    }

    @Test
    public void feedbackShowsTheSavedRatingAndReachesTheServerOrOffersRetry() throws Exception {
        serve();
        start();
        // The stored rating of 3 lights the first three of the five stars on the information
        // screen.
        activity.prefSingletone.setPreferences("rating", 3);
        activity.optFrag.aboutBtn.performClick();
        InformationFragment info = screen(InformationFragment.class);
        for (int q = 0; q < 5; q++) {
            assertEquals(q < 3 ? R.drawable.star_act : R.drawable.star_inact, shadowOf(info.stars.get(q).getDrawable()).getCreatedFromResId());
        }
        String[][] messages = {{"Иван", "ivan@mail.kz", "Спасибо за справочник"}, {"Айгуль", "aigul@mail.kz", "Добавьте аптеки"}};
        for (String[] m : messages) {
            ((EditText) info.getView().findViewById(R.id.senderName)).setText(m[0]);
            ((EditText) info.getView().findViewById(R.id.senderEmail)).setText(m[1]);
            ((EditText) info.getView().findViewById(R.id.senderMessage)).setText(m[2]);
            tap("Отправить");
            // Waiting for a toast that names the sender keeps the second message from being sent
            // before the first one is answered.
            waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(m[0]));
        }
        assertEquals(2, server.feedback().size());
        Map<String, String> second = server.feedback().get(1);
        // The server receives the stored rating together with the three form fields.
        assertEquals("Айгуль|aigul@mail.kz|Добавьте аптеки|3", second.get("name") + "|" + second.get("email") + "|" + second.get("text") + "|" + second.get("rating"));

        server.stop();
        ((EditText) info.getView().findViewById(R.id.senderName)).setText("Олег");
        tap("Отправить");
        waitFor("no-internet popup", () -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Нет подключения к интернету"));
        // serve() starts a new server with an empty feedback list. After the retry the list holds
        // only "Олег", so its size is 1.
        serve();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.tryAgain).performClick();
        waitFor("retry", () -> server.feedback().size() == 1);
        assertEquals("Олег", server.feedback().get(0).get("name"));
        // A successful retry closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void withoutNetworkThePopupShowsAtStartAndThePanelSaysSo() {
        networkOff();
        // With the network off before start, the popup appears at launch. The settings panel then
        // shows the no-connection message instead of the database status.
        start();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Закрыть\nНет подключения к интернету\nПовторить\n", dialogTexts());
        popup.findViewById(R.id.closeNIPopup).performClick();
        assertFalse(popup.isShowing());
        activity.optFrag.settingBtn.performClick();
        settle();
        assertEquals("Нет подключения к интернету.", activity.optFrag.dbInfoText.getText().toString());
    }
}
