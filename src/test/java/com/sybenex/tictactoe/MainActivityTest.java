/*
 * Drives MainActivity under Robolectric the way a user would, with clicks, touches, typed text and
 * back keys, then checks page texts, visibilities, drawables, started intents and the Board held
 * in activity.game. Every helper reads the controller and activity fields, and start() replaces
 * them, so helpers act on the most recently started activity. The first page depends on
 * MyPubli.answer, set before start(), and on preferences written by setting() or by earlier
 * starts, which carry over from one start() to the next within a test. Timed behaviour such as the
 * logo, the computer's replies and the online search moves only through idle calls.
 */
package com.sybenex.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenex.tictactoe.classes.Board;
import com.sybenex.tictactoe.classes.Rounds;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** CELLS[lin][col]: the button of the board's cell (lin, col). */
    private static final int[][] CELLS = {
            {R.id.btn11, R.id.btn12, R.id.btn13},
            {R.id.btn21, R.id.btn22, R.id.btn23},
            {R.id.btn31, R.id.btn32, R.id.btn33}};

    /**
     * Set by start(); the leaving-a-page test destroys through it, so it must come from the latest
     * start().
     */
    private ActivityController<MainActivity> controller;
    /**
     * Read by every helper; the back-key test assigns it directly from an activity that has only
     * been created.
     */
    private MainActivity activity;

    @After
    public void answerAsByDefault() {
        // Puts the answer back to (false, null, null) after each test, so an upgrade,
        // moved-package or policies answer set by one test does not carry into the next.
        MyPubli.answer(false, null, null);
    }

    /** Starts the app and runs it past the logo to its first page. */
    private MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible in that order; the following
        // two seconds of idle carry the app past the logo.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(2000);
        return activity;
    }

    /** Starts the app on a first run and enters the main menu. */
    private void menu() {
        // Only valid at the start of a test: once the app has been entered, later starts open the
        // menu directly and no btnEnter page is shown.
        start();
        click(R.id.btnEnter);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the clock until the view shows, at most 10 s. */
    private void idleUntil(int id) {
        // At most 100 steps of 100 ms, stopping as soon as the view is found; it never fails by
        // itself, so callers assert afterwards.
        for (int i = 0; i < 100 && !on(id); i++) idle(100);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast: asking for the wrong view type fails with a ClassCastException where the
        // result is assigned.
        return (T) activity.findViewById(id);
    }

    private boolean on(int id) {
        // The tests read a null result as the view's page not being the one on screen.
        return activity.findViewById(id) != null;
    }

    private void click(int id) {
        view(id).performClick();
        // Runs at once whatever the click posted to the main looper without delay, so the next
        // assertion sees the page it leads to.
        idle(0);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void back() {
        // Only the key-down event is sent; every page change these tests expect from back() comes
        // from that event alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void touch(View view, int action) {
        // Down time and event time 0, position (5, 5) inside the view, no meta state; difficulty
        // boxes are driven through touch events rather than performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    private boolean shows(ImageView image, int drawable) {
        // Drawables loaded from one resource share a ConstantState, so identical states mean the
        // image comes from that resource.
        return image.getDrawable().getConstantState() == activity.getDrawable(drawable).getConstantState();
    }

    private Board game() {
        return activity.game;
    }

    private int marks(int player) {
        int n = 0;
        // Index i walks the cells row by row: i = 5 is row 5 / 3 = 1, column 5 % 3 = 2.
        for (int i = 0; i < 9; i++) if (game().getCell(i / 3, i % 3) == player) n++;
        return n;
    }

    private int cellsShowing(int drawable) {
        int n = 0;
        for (int i = 0; i < 9; i++) if (shows(view(CELLS[i / 3][i % 3]), drawable)) n++;
        return n;
    }

    /** Taps the first empty cell. */
    private void tapEmpty() {
        for (int i = 0; i < 9; i++) {
            // Row-major order, so on an empty board this taps (0, 0); on a full board nothing is
            // tapped.
            if (game().getCell(i / 3, i % 3) == Board.CELL_EMPTY) {
                click(CELLS[i / 3][i % 3]);
                return;
            }
        }
    }

    private String startedUrl() {
        // Takes the oldest intent the activity started off the shadow's list, so two calls in a
        // row see two different starts; with none it returns null and getAction throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static void setting(String key, int value) {
        // commit writes synchronously, so the value is in the MainActivity preferences before the
        // activity is next started.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    @Test
    public void startUpOpensThePageThatTheServiceAnswersFor() {
        // true leads to the upgrade page; false with a package name leads to a page whose btnEnter
        // shows new_package; false with no package and 1 leads to the policies page.
        MyPubli.answer(true, "com.example.moved", 1);
        start();
        assertEquals(activity.getString(R.string.need_upgrade), text(R.id.btpNeedUgrade));

        MyPubli.answer(false, "com.example.moved", 1);
        start();
        assertEquals(activity.getString(R.string.new_package), text(R.id.btnEnter));

        MyPubli.answer(false, null, 1);
        start();
        assertTrue(on(R.id.cbPolicies1));
    }

    @Test
    public void mainMenuOpensThePlayersPageInEachModeAndShowsTheVersion() {
        menu();
        assertEquals("Tic Tac Toe v.1.0", text(R.id.tvVersion));

        // Each mode fills player 2's name with its own default; only the computer mode shows the
        // difficulty boxes, and the two-player mode leaves the name editable.
        click(R.id.btnVsComputer);
        assertEquals("COMPUTER", text(R.id.editPlayer2));
        assertEquals(View.VISIBLE, view(R.id.dificultatSurface).getVisibility());
        back();
        click(R.id.btnVsPlayer);
        assertEquals("PLAYER 2", text(R.id.editPlayer2));
        assertTrue(view(R.id.editPlayer2).isEnabled());
        assertEquals(View.GONE, view(R.id.dificultatSurface).getVisibility());
        back();
        click(R.id.btnVsNet);
        assertEquals("ONLINE PLAYER", text(R.id.editPlayer2));
        back();

        // Ten taps on the version leave the info button hidden, and the eleventh shows it.
        for (int i = 0; i < 10; i++) click(R.id.tvVersion);
        assertEquals(View.GONE, view(R.id.btnInfo).getVisibility());
        click(R.id.tvVersion);
        assertEquals(View.VISIBLE, view(R.id.btnInfo).getVisibility());
    }

    @Test
    public void playersPageSetsTheComputerLevelByDifficultyAndPlaysWithTheTypedName() {
        menu();
        click(R.id.btnVsComputer);
        // Both levels start at 1 on a first run; touching the fourth difficulty box sets the
        // computer's level to 50 and gives that box the selected background.
        assertEquals("1", text(R.id.tvLevel1));
        assertEquals("1", text(R.id.tvLevel2));

        View box = view(R.id.btnDificultat4);
        touch(box, MotionEvent.ACTION_DOWN);
        touch(box, MotionEvent.ACTION_UP);
        assertEquals("50", text(R.id.tvLevel2));
        assertEquals(activity.getDrawable(R.drawable.difficult_box_selected).getConstantState(),
                view(R.id.btnDificultat4).getBackground().getConstantState());

        // The name typed in lowercase comes back in capitals on the game page, and the chosen
        // level follows player 2 there.
        type(R.id.editPlayer1, "anna");
        click(R.id.btnPlay);
        assertEquals("ANNA", text(R.id.player1Title));
        assertEquals("50", text(R.id.tvPlayer2Level));
    }

    @Test
    public void avatarsPagePicksUnlockedAvatarsAndShowsTheLevelOfLockedOnes() {
        menu();
        click(R.id.btnVsPlayer);
        click(R.id.imAvatar2);
        ViewGroup rows = view(R.id.avatarsSurface);
        // Seven rows; the first item of the fifth row (index 4) is locked: drawn at half alpha,
        // with a visible block whose first text is the level 15.
        assertEquals(7, rows.getChildCount());

        ViewGroup locked = (ViewGroup) ((ViewGroup) rows.getChildAt(4)).getChildAt(0);
        assertEquals(0.5f, locked.getAlpha(), 0);
        ViewGroup block = (ViewGroup) locked.getChildAt(0);
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals("15", ((TextView) block.getChildAt(0)).getText().toString());
        // Tapping a locked avatar keeps the avatars page open.
        locked.performClick();
        assertTrue(on(R.id.avatarsSurface));

        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        // Picking the second avatar of the first row returns to the players page with abatar04 for
        // player 2, while player 1 stays at abatar00.
        assertTrue(shows(view(R.id.imAvatar2), R.drawable.abatar04));
        assertTrue(shows(view(R.id.imAvatar1), R.drawable.abatar00));
    }

    @Test
    public void rulesPageShowsTheRulesAndPlayReturnsToThePlayers() {
        menu();
        click(R.id.btnVsComputer);
        click(R.id.btnRules);
        assertTrue(text(R.id.tvRules).contains("5 rounds"));
        // The rules page's play button leads back to the players page, not into a game.
        click(R.id.btnRulesPlay);
        assertTrue(on(R.id.editPlayer1));
    }

    @Test
    public void gameVsComputerAnswersAfterItsTicksAndEndsTheMatch() {
        menu();
        click(R.id.btnVsComputer);
        click(R.id.btnPlay);
        // The computer opens round one at once, drawn as cello; after the player's tap its mark
        // turns to cello_disabled, and its answer comes between 300 and 600 ms after the tap.
        assertEquals(1, marks(Board.CELL_PLAYER2));
        assertEquals(1, cellsShowing(R.drawable.cello));

        tapEmpty();
        assertEquals(1, marks(Board.CELL_PLAYER1));
        assertEquals(1, cellsShowing(R.drawable.cello_disabled));
        idle(300);
        assertEquals(1, marks(Board.CELL_PLAYER2));
        idle(300);
        assertEquals(2, marks(Board.CELL_PLAYER2));

        // Taps and waits 600 ms until a round ends, then checks the score, the message and the
        // three winning cells, and starts the next round by tapping any cell.
        while (!game().isGameOver()) {
            if (game().isRoundOver()) {
                int winner = game().getWinner();
                assertEquals(game().getTotalWins() + " - " + game().getTotalLoses(), text(R.id.tvResultat));
                if (winner == Board.WINNER_TIE) {
                    assertEquals("Tie!", text(R.id.tvGameMessage));
                } else {
                    assertEquals("Winner: " + (winner == 0 ? "PLAYER 1" : "COMPUTER"), text(R.id.tvGameMessage));
                    assertEquals(3, cellsShowing(winner == 0 ? R.drawable.cellx_winner : R.drawable.cello_winner));
                }
                // totalGames counts finished rounds: after round 1, 1 % 2 = 1 and the new round
                // has no computer mark, so the player opens it; after round 2 the result is 0 and
                // the computer has already moved.
                int opener = game().getTotalGames() % 2;
                click(R.id.btn11);
                assertEquals(opener == 1 ? 0 : 1, marks(Board.CELL_PLAYER2));
            } else {
                tapEmpty();
                idle(600);
            }
        }
        assertEquals(game().getTotalWins() + " - " + game().getTotalLoses(), text(R.id.tvResultat));
        // The match stops at five wins, five losses or ten rounds, whichever comes first.
        assertTrue(game().getTotalWins() == 5 || game().getTotalLoses() == 5 || game().getTotalGames() == 10);
        // btnBack on the finished game leads to the players page.
        click(R.id.btnBack);
        assertTrue(on(R.id.editPlayer1));
    }

    @Test
    public void gameVsPlayerAlternatesTwoPeopleOnOneBoard() {
        menu();
        click(R.id.btnVsPlayer);
        type(R.id.editPlayer2, "bernat");
        click(R.id.btnPlay);
        assertEquals("Round 1", text(R.id.tvGameMessage));

        // In this mode player 2 opens round one: the first tap on (1, 1) becomes player 2's mark,
        // and the message then names the player to move, in capitals.
        click(R.id.btn22);
        assertEquals(Board.CELL_PLAYER2, game().getCell(1, 1));
        assertEquals("Turn of PLAYER 1", text(R.id.tvGameMessage));
        click(R.id.btn11);
        assertEquals(Board.CELL_PLAYER1, game().getCell(0, 0));
        assertEquals("Turn of BERNAT", text(R.id.tvGameMessage));
        assertTrue(shows(view(R.id.btn11), R.drawable.cellx));
        assertTrue(shows(view(R.id.btn22), R.drawable.cello));
    }

    @Test
    public void gameVsNetSearchesAnOpponentThenMovesTheScore() {
        menu();
        click(R.id.btnVsNet);
        click(R.id.btnPlay);
        // While searching, the looking-for panel shows; after one second an opponent name of 2 to
        // 8 capitals and a level from 1 to 9 are filled in, but the board comes later.
        assertEquals(View.VISIBLE, view(R.id.lookingForSurface).getVisibility());
        idle(1000);
        assertTrue(text(R.id.editPlayer2).matches("[A-Z]{2,8}"));
        int level = Integer.parseInt(text(R.id.tvLevel2));
        assertTrue(level >= 1 && level <= 9);
        assertFalse(on(R.id.btn11));

        idleUntil(R.id.btn11);
        assertTrue(on(R.id.btn11));
        // Each tap is followed by 1200 ms, enough for the online opponent's reply, until the round
        // stops playing.
        while (game().isPlaying()) {
            tapEmpty();
            idle(1200);
        }
        int winner = game().getWinner();
        String[] shown = {"3 points won", "3 points lost", "1 point won"};
        // The winner indexes the texts: 0 is a win of 3 points, 1 a loss of 3, 2 a tie worth 1;
        // from a fresh score of 0 the bar shows 3, 0 or 1.
        assertEquals(shown[winner], text(R.id.scoreInfo));
        assertEquals(winner == 0 ? 3 : winner == 2 ? 1 : 0, ((ProgressBar) view(R.id.levelProgress)).getProgress());
    }

    @Test
    public void netRoundsMoveTheLevelAtTenPointsAndBelowZeroButNotUnderOne() {
        // With 1 stored, the opening loss gives 1 - 3 = -2, shown as 0 at level 1; wins then give
        // 3, 6, 9 and 12, which shows level 2 with 2 on the bar; the last win adds 3 plus the
        // match's 5, reaching 10, so level 3 at 0.
        setting(MainActivity.SETTING_PLAYER1_SCORE, 1);
        menu();
        click(R.id.btnVsNet);
        click(R.id.btnPlay);
        idleUntil(R.id.btn11);

        // A loss at level 1 keeps the level; four wins cross 10 points; the fifth ends the match with 5 more
        int[] results = {1, 0, 0, 0, 0, 0};
        String[] levels = {"1", "1", "1", "1", "2", "3"};
        int[] scores = {0, 3, 6, 9, 2, 0};
        String[] badges = {null, null, null, null, "+1", "+1"};
        for (int r = 0; r < results.length; r++) {
            String before = text(R.id.tvNextLevel);
            // Wins are completed by tapping the last cell, so the activity handles the deciding
            // move; losses are played straight on the Board by Rounds.finish.
            if (results[r] == 0) {
                int[] cell = Rounds.allButLast(game(), 0);
                click(CELLS[cell[0]][cell[1]]);
            } else {
                Rounds.finish(game(), results[r]);
            }
            // tvNextLevel shows the badge only on rounds that change the level and otherwise keeps
            // its earlier text.
            assertEquals(badges[r] != null ? badges[r] : before, text(R.id.tvNextLevel));
            // A tap on a finished round starts the next one; after the match's last round no tap
            // is made.
            if (!game().isGameOver()) click(R.id.btn11);
            assertEquals(levels[r], text(R.id.tvPlayer1Level));
            assertEquals(scores[r], ((ProgressBar) view(R.id.levelProgress)).getProgress());
        }
        // 3 points for the round plus 5 for the match.
        assertEquals("8 points won", text(R.id.scoreInfo));
        assertTrue(game().isGameOver());

        click(R.id.btnBack);
        click(R.id.btnPlay);
        idleUntil(R.id.btn11);
        // A loss at level 3 with 0 on the bar: 0 - 3 = -3 drops to level 2 with 10 - 3 = 7, badged
        // -1.
        Rounds.finish(game(), 1);
        assertEquals("-1", text(R.id.tvNextLevel));
        click(R.id.btn11);
        assertEquals("2", text(R.id.tvPlayer1Level));
        assertEquals(7, ((ProgressBar) view(R.id.levelProgress)).getProgress());

        // The two backs leave the players page and the menu; the new start reads back level 2 and
        // its 7 points.
        back();
        back();
        start();
        click(R.id.btnVsNet);
        assertEquals("2", text(R.id.tvLevel1));
        click(R.id.btnPlay);
        idleUntil(R.id.btn11);
        assertEquals(7, ((ProgressBar) view(R.id.levelProgress)).getProgress());
    }

    @Test
    public void languagePageSwitchesEveryTextAndKeepsTheChoice() {
        menu();
        click(R.id.btnIdioma);
        click(R.id.btnIdiomaCA);
        // Each language button rewrites texts already on screen, such as the version.
        assertEquals("Tres en ratlla v.1.0", text(R.id.tvVersion));
        click(R.id.btnIdioma);
        click(R.id.btnIdiomaES);
        assertEquals("Tres en raya v.1.0", text(R.id.tvVersion));
        click(R.id.btnVsComputer);
        assertEquals("ORDENADOR", text(R.id.editPlayer2));
        back();
        back();

        // The choice outlives the activity: Spanish is still in use after a new start().
        start();
        assertEquals("Tres en raya v.1.0", text(R.id.tvVersion));
        click(R.id.btnIdioma);
        click(R.id.btnIdiomaEN);
        assertEquals("Tic Tac Toe v.1.0", text(R.id.tvVersion));
    }

    @Test
    public void appsPageListsTheAppsAndOpensTheirStorePages() {
        menu();
        click(R.id.btnSybenex);
        ViewGroup apps = view(R.id.appsSurface);
        // Seven children: index 0 links to the developer's store page, then one row per app with
        // its logo, a title and subtitle pair, and a rating with one decimal, as 5.0 shows.
        assertEquals(7, apps.getChildCount());

        ViewGroup row = (ViewGroup) apps.getChildAt(1);
        ViewGroup titles = (ViewGroup) row.getChildAt(1);
        assertTrue(shows((ImageView) row.getChildAt(0), R.drawable.logo_sopes));
        assertEquals("Word Search", ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals("Word games", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals("4.3", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals("5.0", ((TextView) ((ViewGroup) apps.getChildAt(2)).getChildAt(2)).getText().toString());

        // A row opens its app's store page through ACTION_VIEW; startedUrl takes the started
        // intents in order.
        row.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.quelaba.sopaletras", startedUrl());
        apps.getChildAt(0).performClick();
        assertEquals(activity.GOOGLE_PLAY_DEVELOPER, startedUrl());
    }

    @Test
    public void shareSendsTheTextWithItsLinkAndName() {
        menu();
        click(R.id.btnShare);
        // Share wraps an ACTION_SEND in a chooser; the text joins a fixed invitation with the
        // app's own store link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Play Tic Tac Toe with me! https://play.google.com/store/apps/details?id=com.sybenex.tictactoe",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoPageListsTheAdvertisingParametersAndGoesBack() {
        menu();
        // Eleven taps reveal btnInfo; the info page's back button leads to the menu.
        for (int i = 0; i < 11; i++) click(R.id.tvVersion);
        click(R.id.btnInfo);
        assertTrue(text(R.id.tvInfo).contains("banner network: 0"));
        click(R.id.btnBack);
        assertTrue(on(R.id.btnVsComputer));
    }

    @Test
    public void policiesPageNeedsTheFirstBoxAndTheSecondStopsItsReturn() {
        MyPubli.answer(false, null, 1);
        start();
        CheckBox accept = view(R.id.cbPolicies1);
        // One click disables accepting and a second enables it again, so the first box starts
        // ticked.
        accept.performClick();
        assertFalse(view(R.id.btnAcceptPolicies).isEnabled());
        accept.performClick();
        assertTrue(view(R.id.btnAcceptPolicies).isEnabled());

        click(R.id.btnReadPolicies);
        assertTrue(text(R.id.tvPoliciesDoc).startsWith("Privacy policy"));
        click(R.id.btnPoliciesDocOk);
        view(R.id.cbPolicies2).performClick();
        click(R.id.btnAcceptPolicies);
        assertTrue(on(R.id.btnVsComputer));

        // The answer still calls for policies, so the next start shows the page again with the
        // second box clear; ticking it and accepting makes the following start open the menu.
        start();
        assertFalse(((CheckBox) view(R.id.cbPolicies2)).isChecked());
        view(R.id.cbPolicies2).performClick();
        click(R.id.btnAcceptPolicies);
        start();
        assertTrue(on(R.id.btnVsComputer));
    }

    @Test
    public void oneTimeAndUpgradePagesLeadOnward() {
        menu();
        assertTrue(on(R.id.btnVsComputer));
        // After entering once, back finishes the activity, and the next start goes straight to the
        // menu.
        back();
        start();
        assertTrue(on(R.id.btnVsComputer));

        MyPubli.answer(true, null, null);
        start();
        // The upgrade button opens the activity's GOOGLE_PLAY address, and the moved-package page
        // opens the store page of the package given in the answer.
        click(R.id.btpNeedUgrade);
        assertEquals(activity.GOOGLE_PLAY, startedUrl());

        MyPubli.answer(false, "com.example.moved", null);
        start();
        click(R.id.btnEnter);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.moved", startedUrl());
    }

    @Test
    public void backKeyLeadsFromEachPageWhereTheActivitySetsIt() {
        // Only created, so the logo is still up; back from the logo goes straight to the menu
        // without waiting out the two seconds.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(on(R.id.imLogoSybenex));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(on(R.id.btnVsComputer));

        start();
        back();
        assertTrue(on(R.id.btnVsComputer));
        // Each trip goes menu, players page, sub-page; back returns to the players page and a
        // second back to the menu.
        int[][] trips = {
                {R.id.btnVsComputer, R.id.btnRules},
                {R.id.btnVsComputer, R.id.imAvatar1},
                {R.id.btnVsComputer, R.id.btnSybenex},
                {R.id.btnVsComputer, R.id.btnIdioma}};
        for (int[] trip : trips) {
            click(trip[0]);
            click(trip[1]);
            assertFalse(on(R.id.editPlayer1));
            back();
            assertTrue(on(R.id.editPlayer1));
            back();
            assertTrue(on(R.id.btnVsComputer));
        }
        click(R.id.btnVsComputer);
        click(R.id.btnPlay);
        // Back from a game and from the info page both lead directly to the menu, and back on the
        // menu finishes the activity.
        back();
        assertTrue(on(R.id.btnVsComputer));
        for (int i = 0; i < 11; i++) click(R.id.tvVersion);
        click(R.id.btnInfo);
        back();
        assertTrue(on(R.id.btnVsComputer));
        back();
        assertTrue(activity.isFinishing());

        MyPubli.answer(true, null, null);
        start();
        // Back on the upgrade page leads to the menu, on the moved-package page it finishes the
        // activity, and on the policies text it returns to the policies page.
        back();
        assertTrue(on(R.id.btnVsComputer));

        MyPubli.answer(false, "com.example.moved", null);
        start();
        back();
        assertTrue(activity.isFinishing());

        MyPubli.answer(false, null, 1);
        start();
        click(R.id.btnReadPolicies);
        back();
        assertTrue(on(R.id.cbPolicies1));
    }

    @Test
    public void leavingAPageDropsTheAnswerAndTheSearchThatTheTimerStillHolds() {
        menu();
        click(R.id.btnVsComputer);
        click(R.id.btnPlay);
        // Leaving right after a tap drops the computer's pending answer: a second later the menu
        // is still showing.
        tapEmpty();
        back();
        idle(1000);
        assertTrue(on(R.id.btnVsComputer));
        click(R.id.btnVsComputer);
        click(R.id.btnPlay);
        int answers = marks(Board.CELL_PLAYER2);
        tapEmpty();
        idle(600);
        // The new game gets exactly one answer to its tap, with none left over from the abandoned
        // game.
        assertEquals(answers + 1, marks(Board.CELL_PLAYER2));

        back();
        click(R.id.btnVsNet);
        click(R.id.btnPlay);
        // The search is still pending when the apps page opens; six seconds later that page has
        // not been replaced by a game.
        idle(200);
        click(R.id.btnSybenex);
        idle(6000);
        assertTrue(on(R.id.appsSurface));
        back();
        click(R.id.btnPlay);
        idleUntil(R.id.btn11);
        assertTrue(on(R.id.btn11));

        answers = marks(Board.CELL_PLAYER2);
        tapEmpty();
        // After destroy, 1200 ms, long enough for a reply during play, brings no opponent mark.
        controller.destroy();
        idle(1200);
        assertEquals(answers, marks(Board.CELL_PLAYER2));
    }

    @Test
    public void settingsComeBackOnTheNextStart() {
        // Player 1's name and avatar, player 2's name, the difficulty and the language all come
        // back on the next start; in computer mode player 2's field shows the translated default,
        // not the name typed for the two-player mode.
        menu();
        click(R.id.btnVsPlayer);
        type(R.id.editPlayer1, "anna");
        click(R.id.imAvatar1);
        ((ViewGroup) ((ViewGroup) view(R.id.avatarsSurface)).getChildAt(0)).getChildAt(2).performClick();
        type(R.id.editPlayer2, "bernat");
        click(R.id.btnPlay);
        back();
        click(R.id.btnVsComputer);
        View box = view(R.id.btnDificultat6);
        touch(box, MotionEvent.ACTION_DOWN);
        touch(box, MotionEvent.ACTION_UP);
        back();
        click(R.id.btnIdioma);
        click(R.id.btnIdiomaCA);
        back();
        assertTrue(activity.isFinishing());

        start();
        assertTrue(on(R.id.btnVsComputer));
        click(R.id.btnVsComputer);
        assertEquals("ANNA", text(R.id.editPlayer1));
        assertEquals("ORDINADOR", text(R.id.editPlayer2));
        assertEquals("90", text(R.id.tvLevel2));
        assertTrue(shows(view(R.id.imAvatar1), R.drawable.abatar05));
        back();
        click(R.id.btnVsPlayer);
        assertEquals("BERNAT", text(R.id.editPlayer2));
    }
}
