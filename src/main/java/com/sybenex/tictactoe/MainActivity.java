/*
 * Runs a tic-tac-toe game in one activity by swapping page layouts into one container:
 * refresh(page) inflates a layout through changePage when the page changes, then runs that page's
 * refresh method to set texts, images and listeners. Board clicks become moves on the Board
 * object, and onGameOver shows results and, in net games, moves a stored score and level. A
 * repeating TimerEx callback counts down shared fields for the computer's reply, the random net
 * opponent search and the match start. Startup waits for both the logo animation and the AppParams
 * report before choosing the first real page.
 */
package com.sybenex.tictactoe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybenex.tictactoe.MyPubli.AppParams;
import com.sybenex.tictactoe.MyPubli.PubliInterface;
import com.sybenex.tictactoe.classes.App;
import com.sybenex.tictactoe.classes.Board;
import com.sybenex.tictactoe.classes.NameGenerator;

import java.util.Locale;
import java.util.Random;

/**
 * Hosts every page and is the listener for board clicks, difficulty touches, timer ticks and
 * AppParams callbacks. All pages share the fields below, so a value set on one page (mode,
 * difficulty, names, avatars) is what the next page reads when it is refreshed.
 */
public class MainActivity extends AppCompatActivity implements PubliInterface, AppActivity, View.OnClickListener, View.OnTouchListener, Timezable {

    /**
     * Page ids passed to refresh and changePage. changePage maps each one to a layout, and the
     * field page holds the id of the page now shown.
     */
    public static final int PAGE_MAINMENU = 0;
    public static final int PAGE_GAME = 1;
    public static final int PAGE_LOGO = 2;
    public static final int PAGE_APPS = 3;
    public static final int PAGE_PLAYERS = 4;
    public static final int PAGE_AVATARS = 5;
    public static final int PAGE_IDIOMA = 6;
    public static final int PAGE_NO_ADVERTISING = 7;
    public static final int PAGE_NEED_UPGRADE = 8;
    public static final int PAGE_NEW_PACKAGE = 9;
    public static final int PAGE_RULES = 10;
    public static final int PAGE_INFO = 11;
    public static final int PAGE_POLICIES = 17;
    public static final int PAGE_POLICIES_DOC = 18;

    public static final String GOOGLE_PLAY_ID_DEVELOPER = "0000000000000000000";
    public static final String APP_PACKAGE = "com.sybenex.tictactoe";

    public final String DEV_ADMOB_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public final String ADMOB_BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * These delays are counted in timer ticks, not milliseconds: onTimer lowers timerCount,
     * lookingForCount and startGameCount by one on each tick. The computer answers 5 ticks after a
     * board click, and the opponent search redraws its candidate for 50 ticks.
     */
    public final int COMPUTER_TIMER_DELAY = 5;
    public final int LOOKING_FOR_TIMER_DELAY = 50;
    public final int START_GAME_TIMER_DELAY = 5;

    /**
     * Avatar drawables, indexed by the stored avatar numbers; 0 is the default for both players.
     * Index 1 is the computer's picture and index 2 the net placeholder on the players page. The
     * avatars page and the net opponent draw use only indices 3 and up.
     */
    public final int[] ABATARS = {
            R.drawable.abatar00,
            R.drawable.abatar01,
            R.drawable.abatar02,
            R.drawable.abatar03,
            R.drawable.abatar04,
            R.drawable.abatar05,
            R.drawable.abatar06,
            R.drawable.abatar07,
            R.drawable.abatar08,
            R.drawable.abatar09,
            R.drawable.abatar10,
            R.drawable.abatar11,
            R.drawable.abatar12,
            R.drawable.abatar13,
            R.drawable.abatar14,
            R.drawable.abatar15,
            R.drawable.abatar16,
            R.drawable.abatar17,
            R.drawable.abatar18,
            R.drawable.abatar19,
            R.drawable.abatar20,
            R.drawable.abatar21,
            R.drawable.abatar22,
            R.drawable.abatar23,
            R.drawable.abatar24,
            R.drawable.abatar25,
            R.drawable.abatar26,
            R.drawable.abatar27,
            R.drawable.abatar28,
            R.drawable.abatar29,
            R.drawable.abatar30,
    };

    /**
     * Level that player one needs to pick the avatar at the same index in ABATARS, so both arrays
     * must keep the same length and order. At level 25, indices 19 to 22 (needing 15 or 20) are
     * open and index 23 (needing 30) shows as locked.
     */
    public final int[] MIN_LEVEL_ABATARS = {
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            15,
            15,
            15,
            20,
            30,
            30,
            30,
            35,
            40,
            50,
            60,
            70,
    };

    /**
     * Board button ids, transposed: BUTTONS[j][i] is btn(i+1)(j+1). refreshGame draws cell (i, j)
     * on BUTTONS[j][i], and onClick maps btn(x+1)(y+1) back to (x, y). For example, cell (0, 1) is
     * drawn on btn12 and played from btn12.
     */
    public final int[][] BUTTONS = new int[][]{
            {R.id.btn11, R.id.btn21, R.id.btn31},
            {R.id.btn12, R.id.btn22, R.id.btn32},
            {R.id.btn13, R.id.btn23, R.id.btn33}
    };

    private final String[] PLAYER_NAMES = new String[]{
            "X", "O",
    };

    /**
     * Keys in this activity's private preferences. onCreate reads them and saveConfig writes all
     * of them in one commit. Player two's level has no key, so it restarts at 1 on every launch.
     */
    public final static String SETTING_PLAYER1_ABATAR = "com.sybenex.tictactoe.player1abatar";
    public final static String SETTING_PLAYER2_ABATAR = "com.sybenex.tictactoe.player2abatar";
    public final static String SETTING_PLAYERNAME1 = "com.sybenex.tictactoe.playername1";
    public final static String SETTING_PLAYERNAME2 = "com.sybenex.tictactoe.playername2";
    public final static String SETTING_PLAYER1_SCORE = "com.sybenex.tictactoe.player1score";
    public final static String SETTING_PLAYER1_LEVEL = "com.sybenex.tictactoe.player1level";
    public final static String SETTING_IDIOMA = "com.sybenex.tictactoe.idioma";
    public final static String SETTING_DIFICULTAT = "com.sybenex.tictactoe.dificultat";
    public final static String SETTING_SHOW_NO_ADVERTISING = "com.sybenex.tictactoe.showNoAdvertising";
    public final static String SETTING_SHOW_POLICIES = "com.sybenex.tictactoe.showPolicies";
    public final static String SETTING_SHOW_POLICIES_AGAIN = "com.sybenex.tictactoe.showPoliciesAgain";

    /**
     * Cached dp-to-pixel sizes for 0 to MAX_SIZES - 1. getPixels computes larger or negative sizes
     * from SCALE.
     */
    public int[] sizeInPx;
    private float SCALE;
    private int MAX_SIZES = 200;

    /**
     * Display size in pixels, set once by initScreenSize; refreshApps scales the header image from
     * the width.
     */
    public int screenWidth;
    public int screenHeight;

    private LinearLayout surface = null;
    private LinearLayout publiSurface = null;

    private ImageButton[] btnsDificultat = null;
    private MainActivity activity = null;

    private AppParams appParams;
    private AppHandler handler;
    public Board game = null;

    private TimerEx timer;
    private Random random;
    private Gson json;
    private NameGenerator names;
    private SharedPreferences settings;

    // Configuració
    private int gameMode = Board.PLAYER_VS_COMPUTER;
    /**
     * Language code handed to setLocale. onCreate limits a device default to ca, es or en, and
     * refreshBottom picks the language icon by comparing it with those three codes.
     */
    private String idioma;
    private String playername1;
    private String playername2;
    /**
     * Name drawn during the net opponent search; getPlayerName2 returns it in net mode.
     */
    private String netName;

    /**
     * Tick countdowns read by onTimer. timerCount delays the reply to a board click,
     * lookingForCount runs the opponent search while lookingForPlayers is set, and startGameCount
     * is the wait before the net match opens. changePage zeroes timerCount and startGameCount and
     * stops the search.
     */
    private int timerCount = 0;
    private int lookingForCount = 0;
    private int startGameCount = 0;
    private boolean lookingForPlayers = false;

    /**
     * Index 0 to 5 into the difficulty buttons. The default here is replaced in onCreate by the
     * stored value, which is 0 on first launch. refreshPlayers turns it into the computer's level.
     */
    private int dificultat = 1;
    private int player1abatar = 0;
    private int player2abatar = 0;
    /**
     * 0 while the avatars page is choosing player one's avatar, 1 while it is choosing player
     * two's.
     */
    private int edittingAvatar = 0;
    /**
     * Only addScore changes these in play, and only in net games. It keeps player1score between 0
     * and 10 on the way to the next level and player1level between 1 and 99.
     */
    private int player1score = 0;
    private int player1level = 0;
    private int player2level = 0;
    private int netAvatar = 0;
    /**
     * Net rounds played. addScore counts them and refreshPlayers resets the count when the players
     * page opens in net mode.
     */
    private int ronda = 0;

    /**
     * Startup flags. showNoAdvertising is cleared once the no-advertising page has been shown.
     * showPolicies is cleared when the policies are accepted with the second box ticked. Both go
     * to preferences only through saveConfig.
     */
    private boolean showPolicies = true;
    private boolean showPoliciesAgain = true;
    private boolean showNoAdvertising = true;
    /**
     * initPublicitat goes on only when both flags are true. The logo animation sets the first flag
     * and the AppParams report sets the second, in either order.
     */
    private boolean logoComplited = false;
    private boolean appParamsComplited = false;

    /**
     * A page of -1 means no page yet, so the first refresh always inflates. backPage is where
     * back, the language choice and the policies document return to, and it is -1 until one of
     * them records a page.
     */
    private int page = -1;
    private int backPage = -1;
    /**
     * nextLevel is +1 or -1 when the last net round moved the level, otherwise 0; refreshGame
     * colors player one's level from it. incScore holds the last round's points until refreshGame
     * shows them once.
     */
    private int nextLevel = 0;
    private int incScore = 0;
    /**
     * Counts taps on the version text; past 10 taps onDebug turns on, and refreshBottom then shows
     * the info button.
     */
    private int debugCounter = 0;
    private boolean onDebug = false;

    /**
     * Six button ids, in the same order as the dificultat index.
     */
    public final int[] DIFICULTAT_BUTTONS = new int[]{
            R.id.btnDificultat1,
            R.id.btnDificultat2,
            R.id.btnDificultat3,
            R.id.btnDificultat4,
            R.id.btnDificultat5,
            R.id.btnDificultat6,
    };

    public final int[] MENU_BUTTONS = new int[]{
            R.id.btnVsComputer,
            R.id.btnVsPlayer,
            R.id.btnVsNet,
    };

    /**
     * GOOGLE_PLAY2 is a store-page template. Its #PACKAGE# marker is replaced by a package name
     * before openUrl opens it.
     */
    public String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.sybenex.tictactoe";
    public String GOOGLE_PLAY2 = "https://play.google.com/store/apps/details?id=#PACKAGE#";
    public String SYBENEX_URL = "https://studio.example/publicitat2";
    public String GOOGLE_PLAY_DEVELOPER = "https://play.google.com/store/apps/dev?id=" + GOOGLE_PLAY_ID_DEVELOPER + "&gl=ES";

    /**
     * Entries listed on the apps page in this order. refreshApps reads each one's picture, title
     * string, family, rating and package name.
     */
    public App[] apps = new App[]{
            new App(R.drawable.logo_sopes, R.string.sybenex_game_sopes, App.FAMILY_PARAULES, 4.3f, 50000000, "com.quelaba.sopaletras"),
            new App(R.drawable.logo_puzzle, R.string.sybenex_game_puzle, App.FAMILY_PUZZLES, 5, 5000, "com.sybenex.slidingpuzzle"),
            new App(R.drawable.logo_2048, R.string.sybenex_game_2048, App.FAMILY_PUZZLES, 5, 1000, "com.sybenex.game2048"),
            new App(R.drawable.logo_world, R.string.sybenex_game_wordquiz, App.FAMILY_TRIVIAL, 4.5f, 100000, "com.appdrac.worldquiz3"),
            new App(R.drawable.logo_astronomia, R.string.sybenex_game_astronomy, App.FAMILY_EDUCATIVA, 4.2f, 100000, "cat.qcervol.sistemasolar"),
            new App(R.drawable.logo_buscamines, R.string.sybenex_game_pescaminas, App.FAMILY_CASUAL, 4.7f, 1000, "com.sybenex.minesweeper.hexagonal"),

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order here matters: sizes, helpers and the Board object exist before the first page
        // refresh, and stored settings are read before setLocale and the logo page.
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().hide();

        setContentView(R.layout.activity_main);

        // Fills the pixel cache from the display density before any page can call getPixels.
        final float scale = getResources().getDisplayMetrics().density;
        initSizes(scale);
        initScreenSize();

        activity = this;
        handler = new AppHandler(activity);
        // This Gson serializes only fields marked with @Expose and formats dates day first.
        json = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("dd-MM-yyyy HH:mm:ss")
                .create();
        names = new NameGenerator();
        random = new Random();
        surface = (LinearLayout) findViewById(R.id.surface);
        publiSurface = (LinearLayout) findViewById(R.id.publiSurface);
        // AppParams is configured and started here. It reports back through onHandle, and the
        // INIT_PUBLICITAT action read in refresh(Bundle) marks it done.
        appParams = new AppParams(this, getPackageName());
        appParams.setAdmobBannerId(ADMOB_BANNER_ID);
        appParams.setDefaultBannerNetwork(0);
        appParams.setDeveloper("Sample Studio");
        // getStringExtra gives null when the launching intent has no such extra.
        appParams.setSelfPromotion(getIntent().getStringExtra("SELF_PROMOTION"));
        appParams.setSurface(publiSurface);
        appParams.init();

        // Created before any refresh, because refreshGame, onClick and onTimer all read game.
        game = new Board(activity);

        // Defaults on first launch: the localized player names, avatar 0, level 1, score 0,
        // difficulty 0, no language, and all three page flags on.
        settings = getPreferences(Context.MODE_PRIVATE);
        playername1 = settings.getString(SETTING_PLAYERNAME1, getResources().getString(R.string.game_player1));
        playername2 = settings.getString(SETTING_PLAYERNAME2, getResources().getString(R.string.game_player2));
        player1abatar = settings.getInt(SETTING_PLAYER1_ABATAR, 0);
        player2abatar = settings.getInt(SETTING_PLAYER2_ABATAR, 0);
        player1level = settings.getInt(SETTING_PLAYER1_LEVEL, 1);
        player1score = settings.getInt(SETTING_PLAYER1_SCORE, 0);
        player2level = 1;
        dificultat = settings.getInt(SETTING_DIFICULTAT, 0);
        idioma = settings.getString(SETTING_IDIOMA, null);
        showNoAdvertising = settings.getBoolean(SETTING_SHOW_NO_ADVERTISING, true);
        showPolicies = settings.getBoolean(SETTING_SHOW_POLICIES, true);
        showPoliciesAgain = settings.getBoolean(SETTING_SHOW_POLICIES_AGAIN, true);
        debugCounter = 0;
        onDebug = false;

        // With no stored language the device language is used, limited to ca, es or en. Any other,
        // such as fr, becomes en.
        if (idioma == null) {
            idioma = this.getResources().getConfiguration().locale.getLanguage();
            if (!(idioma.equalsIgnoreCase("ca") ||
                    idioma.equalsIgnoreCase("es") ||
                    idioma.equalsIgnoreCase("en"))) {
                idioma = "en";
            }
        }
        // setLocale inflates activity_main again and looks up surface and publiSurface afresh, so
        // those two fields point to the new views after this call.
        setLocale(idioma);

        timer = new TimerEx();
        // From here on onTimer is called back on each tick until onDestroy stops the timer.
        timer.start(this, 100);

        // page is still -1, so this inflates the logo page. The end of its animation starts the
        // startup chain through initPublicitat.
        refresh(PAGE_LOGO);    // Primera página a mostrar
    }

    // Stops the timer started in onCreate, so a finished or recreated activity is not kept ticking.
    @Override
    protected void onDestroy() {
        timer.stop();
        super.onDestroy();
    }

    /**
     * Forwards to the two-argument form and ignores which AppParams object raised the event.
     */
    @Override
    public void onHandle(AppParams appParams, String action, String value) {
        onHandle(action, value);
    }

    @Override
    public void onHandle(String action, String value) {
        // Packs the action and value into a Message so that the handler processes them. An empty
        // value is not stored, so a reader gets null for the value key.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("action", action);
        if (StringUtils.isNotEmpty(value)) data.putString("value", value);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onGameOver(int result) {
        // incScore has to be computed first, because addScore adds it to player1score. Both give 0
        // outside net games. The view work that follows is posted to the UI thread.
        incScore = incScore(result);
        nextLevel = addScore(result, incScore);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView txtPlayer1Title = (TextView) findViewById(R.id.player1Title);
                TextView txtPlayer2Title = (TextView) findViewById(R.id.player2Title);
                TextView txtResultat = (TextView) findViewById(R.id.tvResultat);
                // The result line reads wins - losses. It starts at 10sp here and then grows;
                // refreshGame had shrunk it to 1sp.
                txtResultat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                txtResultat.setText(game.getTotalWins() + " - " + game.getTotalLoses());

                textSizeAnimation(txtPlayer1Title, 30, 15, 500);
                textSizeAnimation(txtPlayer2Title, 30, 15, 500);
                textSizeAnimation(txtResultat, 1, 50, 500);

                // The level badge shows only in net games where addScore moved the level: +1 in
                // blue or -1 in red. It then scales up and fades out.
                if (game.getVsNet() && nextLevel != 0) {
                    TextView txtNextLevel = (TextView) findViewById(R.id.tvNextLevel);
                    if (nextLevel > 0) {
                        txtNextLevel.setText("+1");
                        txtNextLevel.setTextColor(Color.parseColor("#2B47FF"));
                    } else {
                        txtNextLevel.setText("-1");
                        txtNextLevel.setTextColor(Color.parseColor("#bf0000"));
                    }
                    txtNextLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    txtNextLevel.setAlpha(1);

                    textSizeAlphaAnimation(txtNextLevel, 300, 0, 500);
                }
            }
        });
    }

    @Override
    public void onTimer(TimerEx timer) {

        // Moviment del computador vs IA
        if (timerCount > 0) {
            if (--timerCount == 0) {
                if (game.getStatus() == Board.STATUS_PLAYING) {
                    if (game.getVsIA() && game.getPlayer() == Board.CELL_PLAYER2) {
                        game.moveComputer();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshGame();
                            }
                        });
                    }
                }
            }
        }

        // Recerca contra un jugador de xarxa
        if (lookingForPlayers) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each search tick draws a new random avatar, name and level, so the screen
                    // cycles through candidates. The opponent that is played is the one from the
                    // last draw.
                    if (lookingForCount > 0) {
                        lookingForCount--;

                        random = new Random();
                        // With 31 avatars, nextInt(28) + 3 gives 3 to 30, which skips the three
                        // reserved first entries.
                        netAvatar = random.nextInt(ABATARS.length - 3) + 3;
                        ImageView imAvatar2 = (ImageView) findViewById(R.id.imAvatar2);
                        imAvatar2.setImageResource(ABATARS[netAvatar]);

                        netName = names.getRandomName();
                        EditText txtPlayer2 = (EditText) findViewById(R.id.editPlayer2);
                        txtPlayer2.setText(netName);

                        // The opponent's level stays in player one's decade. At level 37, 37 / 10
                        // * 10 = 30 plus 0..9 gives 30 to 39. At level 5 the range is 0 to 9, and
                        // 0 is raised to 1.
                        player2level = (player1level / 10 * 10) + random.nextInt(10);
                        if (player2level < 1) player2level = 1;
                        TextView tvLevel2 = (TextView) findViewById(R.id.tvLevel2);
                        tvLevel2.setText(NumberToString.toNumber(player2level));

                        ImageView ivLevel2 = (ImageView) findViewById(R.id.level2circle);
                        ivLevel2.setVisibility(View.VISIBLE);
                        tvLevel2.setVisibility(View.VISIBLE);

                        // The last draw arms the start countdown. The block below already lowers
                        // it to 4 on this same tick, so the match opens four ticks later.
                        if (lookingForCount == 0) {
                            startGameCount = START_GAME_TIMER_DELAY;
                        }
                    }

                    // Compte enrere d'inici de partida
                    if (startGameCount > 0) {
                        startGameCount--;
                        if (startGameCount == 0) {
                            // Stops the search before the match starts. refresh then inflates the
                            // game page, and changePage clears the remaining countdowns.
                            lookingForPlayers = false;
                            game.newMatch(gameMode, player2level);
                            refresh(PAGE_GAME);
                        }
                    }
                }
            });
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int fingerX = (int) event.getX();
        int fingerY = (int) event.getY();

        // Only difficulty buttons on the players page are handled. Returning false leaves the
        // event unconsumed, so the view's own touch handling still runs.
        if (page == PAGE_PLAYERS) {
            // Index of the touched button within btnsDificultat. It stays 0 if the view is not one
            // of them.
            int id = 0;
            for (int i = 0; i < btnsDificultat.length; i++) {
                if (view.getId() == btnsDificultat[i].getId()) id = i;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundResource(R.drawable.difficult_box_focused);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The pressed look follows the finger. Inside the button it stays focused; outside
                // it falls back to the selected or the plain box.
                if (fingerX > 0 && fingerY > 0 && fingerX < view.getWidth() && fingerY < view.getHeight()) {
                    view.setBackgroundResource(R.drawable.difficult_box_focused);
                } else if (view.getId() == btnsDificultat[dificultat].getId()) {
                    view.setBackgroundResource(R.drawable.difficult_box_selected);
                } else {
                    view.setBackgroundResource(R.drawable.difficult_box);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release inside the button selects it, and a release outside keeps the earlier
                // choice. Either way all six boxes are then redrawn with only the chosen one
                // marked.
                if (fingerX > 0 && fingerY > 0 && fingerX < view.getWidth() && fingerY < view.getHeight()) {
                    dificultat = id;
                }

                for (int i = 0; i < btnsDificultat.length; i++) {
                    btnsDificultat[i].setBackgroundResource(R.drawable.difficult_box);
                }
                btnsDificultat[dificultat].setBackgroundResource(R.drawable.difficult_box_selected);
                // Refreshing the players page recomputes the computer's level from the new
                // difficulty. It writes the stored name back, so the typed one is stored first.
                playername1 = StringUtils.toUpperCase(((EditText) findViewById(R.id.editPlayer1)).getText().toString());
                refresh();
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Both stay -1 unless the clicked view is one of the nine board buttons. The move branch
        // below checks for that.
        int x = -1;
        int y = -1;

        if (page == PAGE_GAME) {

            if (view.getId() == R.id.btn11) {
                x = 0;
                y = 0;
            } else if (view.getId() == R.id.btn12) {
                x = 0;
                y = 1;
            } else if (view.getId() == R.id.btn13) {
                x = 0;
                y = 2;
            } else if (view.getId() == R.id.btn21) {
                x = 1;
                y = 0;
            } else if (view.getId() == R.id.btn22) {
                x = 1;
                y = 1;
            } else if (view.getId() == R.id.btn23) {
                x = 1;
                y = 2;
            } else if (view.getId() == R.id.btn31) {
                x = 2;
                y = 0;
            } else if (view.getId() == R.id.btn32) {
                x = 2;
                y = 1;
            } else if (view.getId() == R.id.btn33) {
                x = 2;
                y = 2;
            }

            if (game.getStatus() == Board.STATUS_PLAYING) {
                if (x != -1 && y != -1) {
                    int mode = game.getMode();

                    // In two-player mode every board click is passed as a move. Against the
                    // computer or the net, a click passes only on player one's turn.
                    if (mode == Board.PLAYER_VS_PLAYER || (game.getVsIA() && game.getPlayer() == Board.CELL_PLAYER1)) {
                        game.movePlayer(x, y);
                    }

                    // The reply countdown is set after any board click in these modes, even an
                    // ignored one, because onTimer checks the turn and status before moving. A net
                    // reply waits a random 2 to 11 ticks.
                    if (mode == Board.PLAYER_VS_COMPUTER) {
                        timerCount = COMPUTER_TIMER_DELAY;
                    } else if (mode == Board.PLAYER_VS_NET) {
                        random = new Random();
                        timerCount = random.nextInt(10) + 2;
                    }
                }

                refreshGame();
            } else if (game.getStatus() == Board.STATUS_ROUND_OVER) {
                game.newRound();

                TextView txtPlayer1Title = (TextView) findViewById(R.id.player1Title);
                TextView txtPlayer2Title = (TextView) findViewById(R.id.player2Title);
                TextView txtResultat = (TextView) findViewById(R.id.tvResultat);
                textSizeAnimation(txtPlayer1Title, 15, 30, 500);
                textSizeAnimation(txtPlayer2Title, 15, 30, 500);
                textSizeAnimation(txtResultat, 50, 1, 500);

                refreshGame();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and moves between pages, and every other key goes to the default
        // handling. On a page not listed below, back is still consumed and the page stays.
        boolean out = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When no page has recorded a return target, the pages that go back to backPage land
            // on the main menu.
            if (backPage == -1) backPage = PAGE_MAINMENU;

            if (page == PAGE_MAINMENU) {
                // Only the main menu leaves through exit, which saves the settings first.
                exit();
            } else if (page == PAGE_GAME) {
                refresh(PAGE_MAINMENU);
            } else if (page == PAGE_APPS) {
                refresh(backPage);
            } else if (page == PAGE_IDIOMA) {
                refresh(backPage);
            } else if (page == PAGE_LOGO) {
                refresh(PAGE_MAINMENU);
            } else if (page == PAGE_PLAYERS) {
                // Leaving the players page stops a running opponent search.
                if (lookingForPlayers) {
                    lookingForPlayers = false;
                }
                refresh(PAGE_MAINMENU);
            } else if (page == PAGE_RULES) {
                refresh(PAGE_PLAYERS);
            } else if (page == PAGE_AVATARS) {
                refresh(PAGE_PLAYERS);
            } else if (page == PAGE_NO_ADVERTISING) {
                refresh(PAGE_MAINMENU);
            } else if (page == PAGE_INFO) {
                refresh(PAGE_MAINMENU);
            } else if (page == PAGE_NEED_UPGRADE) {
                refresh(PAGE_MAINMENU);
            } else if (page == PAGE_NEW_PACKAGE) {
                // Back on the new-package page closes the activity directly, without calling
                // saveConfig.
                finish();
            } else if (page == PAGE_POLICIES_DOC) {
                refresh(backPage);
            }
        } else {
            out = super.onKeyDown(keyCode, event);
        }

        return out;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Whichever of the logo or AppParams finishes second runs the rest of this method. An upgrade
     * notice comes first, then a new-package notice. With banner network 0 the no-advertising page
     * shows once. Otherwise the policies page shows until it is accepted, or else the main menu,
     * and advertising starts loading.
     */
    private void initPublicitat() {
        if (logoComplited && appParamsComplited) {
            if (appParams.getNeedUpgrade()) {
                refresh(PAGE_NEED_UPGRADE);
            } else if (appParams.getNeedNewPackage()) {
                refresh(PAGE_NEW_PACKAGE);
            } else if (appParams.getBannerNetwork() == 0) {
                if (showNoAdvertising) {
                    refresh(PAGE_NO_ADVERTISING);
                } else {
                    refresh(PAGE_MAINMENU);
                }
            } else {
                if (showPolicies) {
                    refresh(PAGE_POLICIES);
                } else {
                    refresh(PAGE_MAINMENU);
                }
                appParams.loadAdvertising();
            }
        }
    }

    /**
     * Rounds each dp size to the nearest pixel. At density 1.5, size 3 gives (int) (4.5 + 0.5) = 5
     * and size 10 gives 15.
     */
    private void initSizes(Float scale) {
        this.SCALE = scale;
        // The table is built only on the first call; a later call changes SCALE alone.
        if (sizeInPx == null) {
            sizeInPx = new int[MAX_SIZES];
            for (int i = 0; i < MAX_SIZES; i++) {
                sizeInPx[i] = (int) ((i * scale) + 0.5f);
            }
        }
    }

    private void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Sizes 0 to 199 come from the cache, and any other size uses the same rounding. At density
     * 1.5, getPixels(250) gives (int) 375.5 = 375.
     */
    public int getPixels(int size) {
        int out = 0;
        if (size >= 0 && size < MAX_SIZES) {
            out = sizeInPx[size];
        } else {
            out = (int) ((size * SCALE) + 0.5f);
        }
        return out;
    }

    /**
     * Sets the default Locale, updates the base context's resources and then inflates
     * activity_main again. Page layouts inflated after this use the new language's strings. The
     * container references have to be looked up again because the old views are gone.
     */
    public void setLocale(String idioma) {
        Locale locale = new Locale(idioma);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createConfigurationContext(config);
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);
        surface = (LinearLayout) findViewById(R.id.surface);
        publiSurface = (LinearLayout) findViewById(R.id.publiSurface);
    }

    private void exit() {
        saveConfig();
        finish();
    }

    /**
     * commit writes synchronously. The method runs from exit and when the policies are accepted,
     * so any changes made after that are stored only at the next call.
     */
    private void saveConfig() {
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SETTING_SHOW_POLICIES, showPolicies);
        editor.putBoolean(SETTING_SHOW_POLICIES_AGAIN, showPoliciesAgain);
        editor.putBoolean(SETTING_SHOW_NO_ADVERTISING, showNoAdvertising);
        editor.putString(SETTING_PLAYERNAME1, playername1);
        editor.putString(SETTING_PLAYERNAME2, playername2);
        editor.putInt(SETTING_PLAYER1_ABATAR, player1abatar);
        editor.putInt(SETTING_PLAYER2_ABATAR, player2abatar);
        editor.putInt(SETTING_PLAYER1_LEVEL, player1level);
        editor.putInt(SETTING_PLAYER1_SCORE, player1score);
        editor.putInt(SETTING_DIFICULTAT, dificultat);
        editor.putString(SETTING_IDIOMA, idioma);
        editor.commit();
    }

    private void shareToSocialApps() {
        // Puts the store page and the app name into the #LINK# and #APP_NAME# markers of the share
        // text. It then offers a chooser of apps that accept plain text.
        String strShareText = StringUtils.substString(
                StringUtils.substString(
                        getResources().getString(R.string.share),
                        "#LINK#",
                        GOOGLE_PLAY,
                        (byte) 1,
                        0,
                        true
                ),
                "#APP_NAME#",
                getResources().getString(R.string.app_name),
                (byte) 1,
                0,
                true
        );

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, strShareText);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_head)));

    }

    private void openUrl(String url) {
        if (url != null) {
            if (!StringUtils.copy(url, 4).equalsIgnoreCase("http")) {
                url = "https://" + url;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * The local two-player mode uses the stored second name, the computer mode the computer label
     * and the net mode the drawn net name. Any other mode gives an empty string.
     */
    private String getPlayerName2(Board game) {
        String out = "";
        int mode = game.getMode();
        if (mode == Board.PLAYER_VS_PLAYER) {
            out = playername2;
        } else if (mode == Board.PLAYER_VS_COMPUTER) {
            out = getResources().getString(R.string.players_computer);
        } else if (mode == Board.PLAYER_VS_NET) {
            out = netName;
        }
        return out;
    }

    /**
     * Posting the scroll waits until the pending layout pass has run, so fullScroll sees the final
     * content height.
     */
    private void scrollDown(ScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Points for one finished round, counted only in net games. A win gives +3, a loss -3 and a
     * tie +1. When the whole match is over and wins exceed losses, 5 more are
     * added, so the largest gain is 8.
     */
    private int incScore(int result) {
        int out = 0;

        if (game != null) {
            if (game.getVsNet()) {
                if (result == Board.WINNER_TIE) {
                    out = 1;
                } else if (result == Board.WINNER_PLAYER1) {
                    out = 3;
                } else if (result == Board.WINNER_PLAYER2) {
                    out = -3;
                }
                // The bonus does not depend on who won the last round. Losing the last round while
                // wins lead still gives -3 + 5 = 2.
                if (game.isGameOver()) {
                    if (game.getTotalWins() > game.getTotalLoses()) {
                        out += 5;
                    }
                }
            }
        }

        return out;
    }

    /**
     * Applies one net round's points and returns +1 or -1 when the level changes, otherwise 0. It
     * also counts the round. From score 8, a win (+3) gives 11, so the level goes up and the score
     * becomes 1. From score 1, a loss (-3) gives -2, so the level goes down and the score becomes
     * 8.
     */
    private int addScore(int result, int incScore) {
        int out = 0;
        if (game != null) {
            if (game.getVsNet()) {
                ronda++;
                player1score += incScore;
                // Only one level step per round is needed: the highest possible total, 9 + 8 = 17,
                // becomes 7. At level 99 the score is held at 10, which fills the bar.
                if (player1score >= 10) {
                    if (player1level < 99) {
                        player1level++;
                        player1score -= 10;
                        out = 1;
                    } else {
                        player1score = 10;
                    }
                } else if (player1score < 0) {
                    // At level 1 a negative total is clamped to 0, so the level cannot drop below
                    // 1.
                    if (player1level > 1) {
                        player1level--;
                        player1score += 10;
                        out = -1;
                    } else {
                        player1score = 0;
                    }
                }
            }
        }

        return out;
    }

    /**
     * The bottom bar is hidden on the logo and game pages. On the other pages every button is
     * enabled first and then disabled according to the page, and each icon is chosen from its
     * enabled state.
     */
    private void refreshBottom() {
        LinearLayout buttons = (LinearLayout) findViewById(R.id.bottomLayout);
        if ((page == PAGE_LOGO) || (page == PAGE_GAME)) {
            buttons.setVisibility(View.GONE);
        } else {
            buttons.setVisibility(View.VISIBLE);
            ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
            ImageView btnInfo = (ImageView) findViewById(R.id.btnInfo);
            ImageView btnSybenex = (ImageView) findViewById(R.id.btnSybenex);
            ImageView btnIdioma = (ImageView) findViewById(R.id.btnIdioma);
            ImageView btnInstagram = (ImageView) findViewById(R.id.btnInstagram);

            btnShare.setEnabled(true);
            btnInfo.setEnabled(true);
            btnSybenex.setEnabled(true);
            btnIdioma.setEnabled(true);
            btnInstagram.setEnabled(true);

            // The info button appears only in debug mode, and refreshBottom runs again on each
            // page refresh.
            if (onDebug) {
                btnInfo.setVisibility(View.VISIBLE);
            } else {
                btnInfo.setVisibility(View.GONE);
            }

            if (page == PAGE_NO_ADVERTISING) {
                btnShare.setEnabled(false);
                btnInstagram.setEnabled(false);
                btnSybenex.setEnabled(false);
            } else if (page == PAGE_APPS) {
                btnSybenex.setEnabled(false);
            } else if (page == PAGE_RULES) {
                btnShare.setEnabled(false);
                btnInfo.setEnabled(false);
                btnSybenex.setEnabled(false);
                btnInstagram.setEnabled(false);
            } else if (page == PAGE_IDIOMA) {
                btnShare.setEnabled(false);
                btnInfo.setEnabled(false);
                btnSybenex.setEnabled(false);
                btnIdioma.setEnabled(false);
                btnInstagram.setEnabled(false);
            } else if ((page == PAGE_NEW_PACKAGE) || (page == PAGE_NEED_UPGRADE)) {
                btnShare.setEnabled(false);
                btnInfo.setEnabled(false);
                btnSybenex.setEnabled(false);
                btnInstagram.setEnabled(false);
            } else if ((page == PAGE_POLICIES) || (page == PAGE_POLICIES_DOC)) {
                btnShare.setEnabled(false);
                btnInfo.setEnabled(false);
                btnSybenex.setEnabled(false);
                btnInstagram.setEnabled(false);
            }

            if (btnShare.isEnabled()) {
                btnShare.setImageResource(R.drawable.boto_compartir);
            } else {
                btnShare.setImageResource(R.drawable.boto_compartir_disabled);
            }

            if (btnInfo.isEnabled()) {
                btnInfo.setImageResource(R.drawable.boto_info);
            } else {
                btnInfo.setImageResource(R.drawable.boto_info_disabled);
            }

            if (btnSybenex.isEnabled()) {
                btnSybenex.setImageResource(R.drawable.boto_sybenex);
            } else {
                btnSybenex.setImageResource(R.drawable.boto_sybenex_disabled);
            }

            if (btnInstagram.isEnabled()) {
                btnInstagram.setImageResource(R.drawable.boto_instagram);
            } else {
                btnInstagram.setImageResource(R.drawable.boto_instagram_disabled);
            }

            if (btnIdioma.isEnabled()) {
                // Only ca, en and es have icons; any other code leaves the current image in place.
                if (idioma.equalsIgnoreCase("ca")) {
                    btnIdioma.setImageResource(R.drawable.boto_idioma_ca);
                } else if (idioma.equalsIgnoreCase("en")) {
                    btnIdioma.setImageResource(R.drawable.boto_idioma_en);
                } else if (idioma.equalsIgnoreCase("es")) {
                    btnIdioma.setImageResource(R.drawable.boto_idioma_es);
                }
            } else {
                if (idioma.equalsIgnoreCase("ca")) {
                    btnIdioma.setImageResource(R.drawable.boto_idioma_ca_disabled);
                } else if (idioma.equalsIgnoreCase("en")) {
                    btnIdioma.setImageResource(R.drawable.boto_idioma_en_disabled);
                } else if (idioma.equalsIgnoreCase("es")) {
                    btnIdioma.setImageResource(R.drawable.boto_idioma_es_disabled);
                }
            }

            // Listeners are bound on every refresh. setOnClickListener replaces the previous one,
            // so repeated refreshes do not stack handlers.
            if (btnShare != null) btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToSocialApps();
                }
            });
            if (btnInfo != null) btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh(PAGE_INFO);
                }
            });
            if (btnSybenex != null) btnSybenex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remembers the page to return to, so that back from the apps page lands
                    // there.
                    backPage = page;
                    refresh(PAGE_APPS);
                }
            });
            if (btnIdioma != null) btnIdioma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // backPage is recorded only from another page, so a second tap on the language
                    // page keeps the real page to return to.
                    if (page != PAGE_IDIOMA) backPage = page;
                    refresh(PAGE_IDIOMA);
                }
            });
            if (btnInstagram != null) btnInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }
    }

    /**
     * Shown only in computer mode. The six buttons are looked up again on each call because the
     * players layout may have been inflated anew, and this activity becomes their touch listener.
     */
    private void refreshDificultat() {
        boolean visible = false;
        ConstraintLayout dificultatSurface = (ConstraintLayout) findViewById(R.id.dificultatSurface);

        if (gameMode == Board.PLAYER_VS_COMPUTER) {
            visible = true;
        }
        if (visible) {
            dificultatSurface.setVisibility(View.VISIBLE);

            if (btnsDificultat == null) {
                btnsDificultat = new ImageButton[6];
            }

            for (int i = 0; i < 6; i++) {
                btnsDificultat[i] = (ImageButton) findViewById(DIFICULTAT_BUTTONS[i]);
                btnsDificultat[i].setBackgroundResource(R.drawable.difficult_box);
                btnsDificultat[i].setOnTouchListener(this);
            }

            // dificultat must be 0 to 5 here, or the array index fails.
            btnsDificultat[dificultat].setBackgroundResource(R.drawable.difficult_box_selected);
        } else {
            dificultatSurface.setVisibility(View.GONE);
        }
    }

    /**
     * Animates scale, offset and alpha together over time ms. A run that ends with alpha other
     * than 1 calls this method again with scale 1, alpha 1 and 1 ms, and that call ends the chain
     * because its alpha is 1.
     */
    private void textSizeAlphaAnimation(final TextView view, int size, float alpha, int time) {
        view.animate()
                .scaleX(size)
                .scaleY(size)
                .translationX(100)
                .translationY(100)
                .alpha(alpha)
                .setDuration(time)
                .withEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (alpha != 1) textSizeAlphaAnimation(view, 1, 1, 1);
                            }
                        }
                );
    }

    private void textSizeAnimation(final TextView view, int ini, int end, int time) {
        // Steps the text size from ini to end. setTextSize(float) takes sp, so 30 to 15 shrinks a
        // title from 30sp to 15sp.
        ValueAnimator animator = ValueAnimator.ofFloat(ini, end);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                view.setTextSize(animatedValue);
            }

            public void onAnimationEnd(Animation animation) {

            }
        });
        animator.start();
    }

    private void progressBarAnimation(final ProgressBar view, int ini, int end, int time) {
        // Steps the progress value from ini to end, cutting each float frame down to an int.
        ValueAnimator animator = ValueAnimator.ofFloat(ini, end);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                view.setProgress((int) animatedValue);
            }

            public void onAnimationEnd(Animation animation) {

            }
        });
        animator.start();
    }


    /*
        ===============================================================================================
        refresh()
        ===============================================================================================
     */

    public void refreshGame() {
        // Redraws the whole game page from the Board state and this activity's fields: avatars,
        // names, levels, turn colors, the message line, the nine cells and the net score line.
        refreshBottom();

        int winner = game.getWinner();
        int playerOnTurn = game.getPlayer();
        int status = game.getStatus();
        int mode = game.getMode();
        String strTmp;

        ImageView imPlayer1 = (ImageView) findViewById(R.id.imPlayer1);
        ImageView imPlayer2 = (ImageView) findViewById(R.id.imPlayer2);
        ImageView level1circle = (ImageView) findViewById(R.id.imPlayer1Level);
        ImageView level2circle = (ImageView) findViewById(R.id.imPlayer2Level);

        TextView txtPlayer1Title = (TextView) findViewById(R.id.player1Title);
        TextView txtPlayer2Title = (TextView) findViewById(R.id.player2Title);
        TextView txtLevel1 = (TextView) findViewById(R.id.tvPlayer1Level);
        TextView txtLevel2 = (TextView) findViewById(R.id.tvPlayer2Level);

        TextView txtResultat = (TextView) findViewById(R.id.tvResultat);
        TextView txtNextLevel = (TextView) findViewById(R.id.tvNextLevel);
        // The result and level-change texts start at 1sp, so they are barely visible until
        // onGameOver animates them.
        txtResultat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1);
        txtNextLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1);

        LinearLayout gameSurface = (LinearLayout) findViewById(R.id.gameSurface);

        // Avatars
        imPlayer1.setImageResource(ABATARS[player1abatar]);
        // Player two's picture is the chosen avatar in two-player mode, index 1 for the computer
        // and the drawn avatar in net mode.
        if (mode == Board.PLAYER_VS_PLAYER) {
            imPlayer2.setImageResource(ABATARS[player2abatar]);
        } else if (mode == Board.PLAYER_VS_COMPUTER) {
            imPlayer2.setImageResource(ABATARS[1]);
        } else if (mode == Board.PLAYER_VS_NET) {
            imPlayer2.setImageResource(ABATARS[netAvatar]);
        }

        // A tie or a finished match shows both sides at full strength. Otherwise the side not on
        // turn is dimmed to 0.4 and gets the other level image.
        if ((winner == Board.WINNER_TIE) || (status == Board.STATUS_GAME_OVER)) {
            imPlayer1.setAlpha(1F);
            imPlayer2.setAlpha(1F);

            level1circle.setImageResource(R.drawable.level);
            level2circle.setImageResource(R.drawable.level);
        } else {
            if (playerOnTurn == Board.CELL_PLAYER2) {
                imPlayer1.setAlpha(0.4F);
                imPlayer2.setAlpha(1F);

                level1circle.setImageResource(R.drawable.level2);
                level2circle.setImageResource(R.drawable.level);
            } else {
                imPlayer1.setAlpha(1F);
                imPlayer2.setAlpha(0.4F);

                level1circle.setImageResource(R.drawable.level);
                level2circle.setImageResource(R.drawable.level2);
            }
        }

        // Noms dels Jugadors
        txtPlayer1Title.setText(playername1);
        txtPlayer2Title.setText(getPlayerName2(game));

        // Nivells
        txtLevel1.setText(NumberToString.toString(player1level));
        // Player one's level is red after a level loss, blue after a gain and black otherwise,
        // following nextLevel from the last net round.
        if (nextLevel < 0) {
            txtLevel1.setTextColor(Color.parseColor("#BF0000"));
        } else if (nextLevel > 0) {
            txtLevel1.setTextColor(Color.parseColor("#2B47FF"));
        } else {
            txtLevel1.setTextColor(Color.BLACK);
        }
        // Only two-player mode hides player two's level.
        if (mode == Board.PLAYER_VS_COMPUTER) {
            txtLevel2.setText(NumberToString.toString(player2level));
            txtLevel2.setVisibility(View.VISIBLE);
            level2circle.setVisibility(View.VISIBLE);
        } else if (mode == Board.PLAYER_VS_NET) {
            txtLevel2.setText(NumberToString.toString(player2level));
            txtLevel2.setVisibility(View.VISIBLE);
            level2circle.setVisibility(View.VISIBLE);
        } else {
            txtLevel2.setVisibility(View.GONE);
            level2circle.setVisibility(View.GONE);
        }

        // Colors dels jugadors segons el torn
        if (status == Board.STATUS_GAME_OVER) {
            txtPlayer1Title.setTextColor(Color.parseColor("#bf0000"));
            txtPlayer2Title.setTextColor(Color.parseColor("#002AFF"));
        } else if (playerOnTurn == Board.CELL_PLAYER1) {
            txtPlayer1Title.setTextColor(Color.parseColor("#bf0000"));
            txtPlayer2Title.setTextColor(Color.parseColor("#888888"));
            gameSurface.setBackgroundColor(Color.parseColor("#FFE5E5"));
        } else {
            txtPlayer1Title.setTextColor(Color.parseColor("#888888"));
            txtPlayer2Title.setTextColor(Color.parseColor("#002AFF"));
            gameSurface.setBackgroundColor(Color.parseColor("#D8DFFF"));
        }

        TextView tvGameMessage = (TextView) findViewById(R.id.tvGameMessage);
        final Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.GONE);
        // The back button is hidden by default and leads to the players page; the game-over branch
        // below shows it.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh(PAGE_PLAYERS);
            }
        });


        tvGameMessage.setTextColor(Color.parseColor("#444444"));
        // A finished match replaces the message with a button back to the players page.
        if (status == Board.STATUS_GAME_OVER) {
            tvGameMessage.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
        } else {
            if (status == Board.STATUS_ROUND_OVER) {
                // A tie turns both titles black and the board light grey, overriding the turn
                // colors set above.
                if (winner == Board.WINNER_TIE) {
                    strTmp = getResources().getString(R.string.game_tie);
                    tvGameMessage.setText(strTmp);
                    txtPlayer1Title.setTextColor(Color.BLACK);
                    txtPlayer2Title.setTextColor(Color.BLACK);
                    gameSurface.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else if (winner == Board.WINNER_PLAYER1) {
                    strTmp = getResources().getString(R.string.game_winner) + " " + playername1;
                    tvGameMessage.setText(strTmp);
                } else if (winner == Board.WINNER_PLAYER2) {
                    strTmp = getResources().getString(R.string.game_winner) + " " + getPlayerName2(game);
                    tvGameMessage.setText(strTmp);
                }
            } else if (game.getVsIA()) {
                // Before the first move the message shows the round number, games played + 1, in
                // red. After that the computer modes show your turn or waiting, while two-player
                // mode names whose turn it is.
                if (game.getWaittingFirstMove()) {
                    tvGameMessage.setText(getResources().getString(R.string.game_round) + " " + (game.getTotalGames() + 1));
                    tvGameMessage.setTextColor(Color.parseColor("#bf0000"));
                } else if (game.getPlayer() == Board.CELL_PLAYER1) {
                    tvGameMessage.setText(getResources().getString(R.string.game_your_turn));
                } else if (game.getPlayer() == Board.CELL_PLAYER2) {
                    tvGameMessage.setText(getResources().getString(R.string.game_waitting));
                }
            } else {
                if (game.getWaittingFirstMove()) {
                    tvGameMessage.setText(getResources().getString(R.string.game_round) + " " + (game.getTotalGames() + 1));
                    tvGameMessage.setTextColor(Color.parseColor("#bf0000"));
                } else if (game.getPlayer() == Board.CELL_PLAYER1) {
                    tvGameMessage.setText(getResources().getString(R.string.game_turn_of) + " " + playername1);
                } else if (game.getPlayer() == Board.CELL_PLAYER2) {
                    tvGameMessage.setText(getResources().getString(R.string.game_turn_of) + " " + getPlayerName2(game));
                }
            }
        }

        // Botons del tauler
        ImageButton[][] buttons = new ImageButton[Board.MAX_LINS][Board.MAX_COLS];

        // Loops assume the Board's line and column counts fit in the 3 x 3 BUTTONS array.
        for (int i = 0; i < Board.MAX_LINS; i++) {
            for (int j = 0; j < Board.MAX_COLS; j++) {
                buttons[i][j] = (ImageButton) findViewById(BUTTONS[i][j]);
            }
        }

        for (int i = 0; i < Board.MAX_LINS; i++) {
            for (int j = 0; j < Board.MAX_COLS; j++) {
                int resId = R.drawable.cell;
                int cell = game.getCell(i, j);
                boolean winnerCell = game.isWinnerCell(i, j);

                if (cell == Board.CELL_PLAYER1) {
                    resId = R.drawable.cellx;
                    if (winnerCell) {
                        resId = R.drawable.cellx_winner;
                    }
                } else if (cell == Board.CELL_PLAYER2) {
                    resId = R.drawable.cello;
                    if (winnerCell) {
                        resId = R.drawable.cello_winner;
                    }
                }

                // While the computer is to move, every cell takes its disabled look, which
                // overrides the winner look.
                if ((game.getStatus() == Board.STATUS_PLAYING)
                        && game.getVsIA() && game.getPlayer() == Board.CELL_PLAYER2) {
                    resId = R.drawable.cell_disabled;
                    if (cell == Board.CELL_PLAYER1) {
                        resId = R.drawable.cellx_disabled;
                    } else if (cell == Board.CELL_PLAYER2) {
                        resId = R.drawable.cello_disabled;
                    }
                }

                // The indices are swapped here to match the transposed BUTTONS array.
                buttons[j][i].setImageResource(resId);
            }
        }

        // Situació de la classificació
        TextView scoreInfo = (TextView) findViewById(R.id.scoreInfo);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.levelProgress);
        // The net score line shows the last round's points once: 3 reads as 3 with the plural won
        // text, -1 as 1 with the singular lost text. With 0 it shows the progress, for example
        // 7/10.
        if (mode == Board.PLAYER_VS_NET) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(player1score);
            scoreInfo.setVisibility(View.VISIBLE);
            if (incScore == 1) {
                scoreInfo.setText(incScore + " " + getResources().getString(R.string.game_ganado));
            } else if (incScore > 1) {
                scoreInfo.setText(incScore + " " + getResources().getString(R.string.game_ganados));
            } else if (incScore == -1) {
                scoreInfo.setText((incScore * -1) + " " + getResources().getString(R.string.game_perdido));
            } else if (incScore < -1) {
                scoreInfo.setText((incScore * -1) + " " + getResources().getString(R.string.game_perdidos));
            } else {
                scoreInfo.setText(player1score + "/" + "10");
            }
            // Cleared so that a later redraw during the same round shows progress instead of
            // repeating the points.
            incScore = 0;
        } else {
            progressBar.setVisibility(View.GONE);
            scoreInfo.setVisibility(View.GONE);
        }

    }

    /**
     * Each mode button stores gameMode and opens the players page, which adapts to it. The version
     * tap counter restarts at each of these choices.
     */
    public void refreshMainMenu() {
        refreshBottom();

        ImageButton btnVsComputer = (ImageButton) findViewById(R.id.btnVsComputer);
        btnVsComputer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debugCounter = 0;
                gameMode = Board.PLAYER_VS_COMPUTER;
                refresh(PAGE_PLAYERS);
            }
        });

        ImageButton btnVsPlayer = (ImageButton) findViewById(R.id.btnVsPlayer);
        btnVsPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debugCounter = 0;
                gameMode = Board.PLAYER_VS_PLAYER;
                refresh(PAGE_PLAYERS);
            }
        });

        ImageButton btnVsNet = (ImageButton) findViewById(R.id.btnVsNet);
        btnVsNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debugCounter = 0;
                gameMode = Board.PLAYER_VS_NET;
                refresh(PAGE_PLAYERS);
            }
        });

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        String cad = getResources().getString(R.string.app_name) + " v." + appParams.getAppVersionName();
        tvVersion.setText(cad);
        // Més de 10 tocs sobre la versió activen el mode de depuració
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debugCounter++;
                // The 11th tap since launch or since a mode choice turns debug mode on and shows
                // the info button at once, without waiting for refreshBottom.
                if (debugCounter > 10) {
                    onDebug = true;
                    ImageView imInfo = (ImageView) findViewById(R.id.btnInfo);
                    imInfo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void refreshLogo() {
        refreshBottom();

        final ImageView logo = (ImageView) findViewById(R.id.imLogoSybenex);
        // Scales the logo from nothing to 0.8 of its size around its centre over 1500 ms.
        ScaleAnimation fade_in = new ScaleAnimation(0f, 0.8f, 0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fade_in.setDuration(1500);

        fade_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Pauses the calling thread for 800 ms after the animation, then marks the logo
                // done and tries to continue startup.
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                }

                logoComplited = true;
                initPublicitat();
            }
        });
        AnimationSet animation = new AnimationSet(true);
        animation.setFillEnabled(true);
        animation.addAnimation(fade_in);

        logo.startAnimation(animation);
    }

    public void refreshApps() {
        refreshBottom();

        int w = screenWidth;
        // Keeps the header at a 2:1 ratio, so a 1080 px wide screen gives 540 px.
        int h = w * 300 / 600;

        ViewGroup.LayoutParams params = ((ImageView) findViewById(R.id.imSybenexHead)).getLayoutParams();
        params.width = w;
        params.height = h;

        LinearLayout appsSurface = (LinearLayout) findViewById(R.id.appsSurface);
        appsSurface.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.line_sybenex, appsSurface, true);
        LinearLayout lnSybenex = (LinearLayout) findViewById(R.id.appRowSurface);
        lnSybenex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(GOOGLE_PLAY_DEVELOPER);
            }
        });
        // Clearing the header row's id makes the next findViewById for appRowSurface reach the
        // first app row instead.
        lnSybenex.setId(0);

        for (int i = 0; i < apps.length; i++) {
            inflater.inflate(R.layout.line_app, appsSurface, true);
            final App app = apps[i];

            ImageView image = (ImageView) findViewById(R.id.app_image);
            TextView titol = (TextView) findViewById(R.id.app_titol);
            TextView familia = (TextView) findViewById(R.id.app_familia);
            TextView valoracio = (TextView) findViewById(R.id.app_valoracio);
            LinearLayout appRow = (LinearLayout) findViewById(R.id.appRowSurface);

            String txtFamilia = null;
            // A family not matched below leaves txtFamilia null.
            if (app.familia == App.FAMILY_PARAULES) {
                txtFamilia = getResources().getString(R.string.sybenex_familia_paraules);
            } else if (app.familia == App.FAMILY_PUZZLES) {
                txtFamilia = getResources().getString(R.string.sybenex_familia_puzzles);
            }
            if (app.familia == App.FAMILY_TRIVIAL) {
                txtFamilia = getResources().getString(R.string.sybenex_familia_trivial);
            }
            if (app.familia == App.FAMILY_CASUAL) {
                txtFamilia = getResources().getString(R.string.sybenex_familia_casual);
            }
            if (app.familia == App.FAMILY_EDUCATIVA) {
                txtFamilia = getResources().getString(R.string.sybenex_familia_educativa);
            }

            image.setImageResource(app.resourceId);
            titol.setText(app.titol);
            familia.setText(txtFamilia);
            valoracio.setText(NumberToString.toNumber(app.valoracio, 1));

            appRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row captures its own App, so a click opens that app's store page from
                    // the template.
                    String url = StringUtils.substString(GOOGLE_PLAY2, "#PACKAGE#", app.packageName);
                    openUrl(url);
                }
            });

            // Els ids es buiden perquè la següent fila inflada es pugui trobar
            image.setId(0);
            titol.setId(0);
            familia.setId(0);
            valoracio.setId(0);
            appRow.setId(0);
        }
    }

    public void refreshPlayers() {
        refreshBottom();

        final ConstraintLayout player2Surface = (ConstraintLayout) findViewById(R.id.player2Surface);
        final ConstraintLayout lookingForSurface = (ConstraintLayout) findViewById(R.id.lookingForSurface);
        lookingForSurface.setVisibility(View.GONE);

        // Difficulty sets the computer's level: index 0 to 5 gives 1, 15, 30, 50, 70 and 90, so a
        // choice of 3 shows level 50.
        if (gameMode == Board.PLAYER_VS_COMPUTER) {
            if (dificultat == 0) {
                player2level = 1;
            } else if (dificultat == 1) {
                player2level = 15;
            } else if (dificultat == 2) {
                player2level = 30;
            } else if (dificultat == 3) {
                player2level = 50;
            } else if (dificultat == 4) {
                player2level = 70;
            } else if (dificultat == 5) {
                player2level = 90;
            }
        } else if (gameMode == Board.PLAYER_VS_PLAYER) {
            // A level of -1 hides player two's level below, until a net search draws one.
            player2level = -1;
        } else if (gameMode == Board.PLAYER_VS_NET) {
            ronda = 0;
            player2level = -1;
        }

        // Noms dels Jugadors
        final EditText editPlayer1 = (EditText) findViewById(R.id.editPlayer1);
        editPlayer1.setText(playername1);

        final EditText editPlayer2 = (EditText) findViewById(R.id.editPlayer2);
        // Player two's name can be edited only in two-player mode; the other modes show a fixed
        // label.
        if (gameMode == Board.PLAYER_VS_COMPUTER) {
            editPlayer2.setText(getResources().getString(R.string.players_computer));
            editPlayer2.setEnabled(false);
        } else if (gameMode == Board.PLAYER_VS_NET) {
            editPlayer2.setText(getResources().getString(R.string.players_net));
            editPlayer2.setEnabled(false);
        } else {
            editPlayer2.setText(playername2);
        }

        // Avatars
        final ImageView imAvatar1 = (ImageView) findViewById(R.id.imAvatar1);
        final ImageView imAvatar2 = (ImageView) findViewById(R.id.imAvatar2);
        imAvatar1.setImageResource(ABATARS[player1abatar]);
        if (gameMode == Board.PLAYER_VS_PLAYER) {
            imAvatar2.setImageResource(ABATARS[player2abatar]);
        } else if (gameMode == Board.PLAYER_VS_COMPUTER) {
            imAvatar2.setImageResource(ABATARS[1]);
        } else {
            imAvatar2.setImageResource(ABATARS[2]);
        }
        imAvatar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Avatars cannot be changed during a search. The typed name is stored first
                // because the players page writes playername1 back into the field when it is shown
                // again.
                if (!lookingForPlayers) {
                    playername1 = StringUtils.toUpperCase(editPlayer1.getText().toString());
                    edittingAvatar = 0;
                    refresh(PAGE_AVATARS);
                }
            }
        });
        // Player two's avatar can be changed only in two-player mode.
        if (gameMode == Board.PLAYER_VS_PLAYER)
            imAvatar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playername2 = StringUtils.toUpperCase(editPlayer2.getText().toString());
                    edittingAvatar = 1;
                    refresh(PAGE_AVATARS);
                }
            });

        // Nivells
        ImageView level2circle = (ImageView) findViewById(R.id.level2circle);
        TextView tvLevel1 = (TextView) findViewById(R.id.tvLevel1);
        TextView tvLevel2 = (TextView) findViewById(R.id.tvLevel2);
        tvLevel1.setText(NumberToString.toNumber(player1level));
        if (player2level == -1) {
            level2circle.setVisibility(View.GONE);
            tvLevel2.setVisibility(View.GONE);
        } else {
            level2circle.setVisibility(View.VISIBLE);
            tvLevel2.setVisibility(View.VISIBLE);
            tvLevel2.setText(NumberToString.toNumber(player2level));
        }

        // Dificultat
        refreshDificultat();

        // Botons
        final Button btnRules = (Button) findViewById(R.id.btnRules);
        btnRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh(PAGE_RULES);
            }
        });

        final Button btnPlay = (Button) findViewById(R.id.btnPlay);
        btnPlay.setVisibility(View.VISIBLE);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names are upper-cased when stored. Player two's name is stored only in
                // two-player mode, so the computer and net labels never replace it.
                playername1 = StringUtils.toUpperCase(editPlayer1.getText().toString());
                if ((gameMode != Board.PLAYER_VS_COMPUTER) && (gameMode != Board.PLAYER_VS_NET)) {
                    playername2 = StringUtils.toUpperCase(editPlayer2.getText().toString());
                }
                // Local modes start the match at once. Net mode starts the search instead and
                // locks the page until onTimer opens the game.
                if (gameMode != Board.PLAYER_VS_NET) {
                    game.newMatch(gameMode, player2level);
                    refresh(PAGE_GAME);
                } else {
                    lookingForCount = LOOKING_FOR_TIMER_DELAY;
                    lookingForPlayers = true;
                    lookingForSurface.setVisibility(View.VISIBLE);
                    btnPlay.setVisibility(View.GONE);
                    btnRules.setVisibility(View.GONE);
                    editPlayer1.setEnabled(false);
                    editPlayer2.setEnabled(false);
                }
            }
        });

    }

    public void refreshIdioma() {
        refreshBottom();

        LinearLayout btnIdiomaEN = (LinearLayout) findViewById(R.id.btnIdiomaEN);
        LinearLayout btnIdiomaES = (LinearLayout) findViewById(R.id.btnIdiomaES);
        LinearLayout btnIdiomaCA = (LinearLayout) findViewById(R.id.btnIdiomaCA);

        // Each language button stores the code and reloads resources with it. refresh(backPage)
        // then sees a page change, because backPage was recorded from another page, and inflates
        // that page into the new container.
        btnIdiomaCA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idioma = "ca";
                setLocale(idioma);
                refresh(backPage);
            }
        });

        btnIdiomaES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idioma = "es";
                setLocale(idioma);
                refresh(backPage);
            }
        });

        btnIdiomaEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idioma = "en";
                setLocale(idioma);
                refresh(backPage);
            }
        });
    }

    public void refreshRules() {
        refreshBottom();

        TextView tvRules = (TextView) findViewById(R.id.tvRules);
        String cad = getResources().getString(R.string.rules_document);
        // The rules string is rendered as HTML, so its markup shows as formatting.
        tvRules.setText(Html.fromHtml(cad));

        Button btnRulesPlay = (Button) findViewById(R.id.btnRulesPlay);
        btnRulesPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh(PAGE_PLAYERS);
            }
        });
    }

    /**
     * Lays out avatars from index 3 onward in rows of four, inflating a row layout for each group.
     * Avatars above player one's level are dimmed and show the level they need. An open avatar
     * saves the choice for the player chosen by edittingAvatar and returns to the players page.
     */
    public void refreshAvatars() {
        refreshBottom();

        LinearLayout avatarsSurface = (LinearLayout) findViewById(R.id.avatarsSurface);
        avatarsSurface.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linia[] = new LinearLayout[4];
        LinearLayout block[] = new LinearLayout[4];
        TextView textos[] = new TextView[4];

        int pos = 0;

        for (int i = 3; i < ABATARS.length; i++) {

            // A new row is inflated every fourth avatar; 28 avatars from index 3 fill seven rows.
            if (pos == 0) {
                inflater.inflate(R.layout.line_avatar, avatarsSurface, true);

                for (int n = 0; n < 4; n++) {
                    if (n == 0) {
                        linia[n] = (LinearLayout) findViewById(R.id.row_avatar0);
                        block[n] = (LinearLayout) findViewById(R.id.row_block0);
                        textos[n] = (TextView) findViewById(R.id.row_level0);
                    } else if (n == 1) {
                        linia[n] = (LinearLayout) findViewById(R.id.row_avatar1);
                        block[n] = (LinearLayout) findViewById(R.id.row_block1);
                        textos[n] = (TextView) findViewById(R.id.row_level1);
                    } else if (n == 2) {
                        linia[n] = (LinearLayout) findViewById(R.id.row_avatar2);
                        block[n] = (LinearLayout) findViewById(R.id.row_block2);
                        textos[n] = (TextView) findViewById(R.id.row_level2);
                    } else if (n == 3) {
                        linia[n] = (LinearLayout) findViewById(R.id.row_avatar3);
                        block[n] = (LinearLayout) findViewById(R.id.row_block3);
                        textos[n] = (TextView) findViewById(R.id.row_level3);
                    }

                    // All four slots start hidden, and each one is shown only when an avatar is
                    // placed in it.
                    linia[n].setVisibility(View.GONE);
                    block[n].setVisibility(View.GONE);
                }
            }

            linia[pos].setBackgroundResource(ABATARS[i]);
            linia[pos].setVisibility(View.VISIBLE);

            // Only avatars within reach get a click listener, so a locked avatar cannot be picked.
            if (player1level >= MIN_LEVEL_ABATARS[i]) {
                final int index = i;
                linia[pos].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (edittingAvatar == 0) {
                            player1abatar = index;
                        } else {
                            player2abatar = index;
                        }

                        refresh(PAGE_PLAYERS);
                    }
                });
            } else {
                linia[pos].setAlpha(0.5f);
                block[pos].setVisibility(View.VISIBLE);
                textos[pos].setText(NumberToString.toString(MIN_LEVEL_ABATARS[i]));
            }
            // Clearing the ids makes the next row's lookups find the newly inflated views rather
            // than these ones.
            linia[pos].setId(0);
            block[pos].setId(0);
            textos[pos].setId(0);

            pos++;
            if (pos > 3) pos = 0;
        }

    }

    public void refreshPolicies() {
        refreshBottom();

        final TextView txtPolicies = (TextView) findViewById(R.id.btnReadPolicies);
        final Button btnAcceptPolicies = (Button) findViewById(R.id.btnAcceptPolicies);
        final CheckBox cbPolicies1 = (CheckBox) findViewById(R.id.cbPolicies1);
        final CheckBox cbPolicies2 = (CheckBox) findViewById(R.id.cbPolicies2);

        btnAcceptPolicies.setEnabled(true);

        // The boxes are set before their listeners are attached, so these calls trigger no
        // callback.
        cbPolicies1.setChecked(true);
        cbPolicies2.setChecked(showPoliciesAgain);

        cbPolicies1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Accepting is possible only while the first box is ticked.
                btnAcceptPolicies.setEnabled(b);
            }
        });

        cbPolicies2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showPoliciesAgain = b;
            }
        });

        txtPolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPage = page;
                refresh(PAGE_POLICIES_DOC);
            }
        });

        btnAcceptPolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unticking the second box keeps showPolicies set, so the page shows again at the
                // next start. saveConfig stores the choice either way.
                if (cbPolicies2.isChecked()) showPolicies = false;
                saveConfig();
                refresh(PAGE_MAINMENU);
            }
        });
    }

    public void refreshPoliciesDoc() {
        refreshBottom();

        String cad = getString(R.string.policies_document);
        TextView tv = (TextView) findViewById(R.id.tvPoliciesDoc);
        tv.setText(Html.fromHtml(cad));

        Button btnOk = (Button) findViewById(R.id.btnPoliciesDocOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the page that opened the document, which is the policies page.
                refresh(backPage);
            }
        });

    }

    public void refreshInfo() {
        refreshBottom();

        // Shows the AppParams values as HTML; this page is reachable only in debug mode.
        String cad = appParams.getParamsAsHtml();
        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvInfo.setText(Html.fromHtml(cad));

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh(PAGE_MAINMENU);
            }
        });
    }

    public void refreshNoAdvertising() {
        refreshBottom();

        Button btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh(PAGE_MAINMENU);
            }
        });

        // Cleared as soon as the page is shown, so later starts skip it once saveConfig has stored
        // the flag.
        showNoAdvertising = false;
    }

    public void refreshNeedUpGrade() {
        refreshBottom();

        Button btnUpGrade = (Button) findViewById(R.id.btpNeedUgrade);
        btnUpGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's own store page.
                openUrl(GOOGLE_PLAY);
            }
        });
    }

    public void refreshNewPackage() {
        refreshBottom();

        Button btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name comes from AppParams and fills the #PACKAGE# marker of the
                // store template.
                String packageName = appParams.getNewPackage();
                String url = StringUtils.substString(GOOGLE_PLAY2, "#PACKAGE#", packageName);
                openUrl(url);
            }
        });
    }


    /*
        ===============================================================================================
        changePage()
        ===============================================================================================
    */

    public void changePage(int page) {
        int resId = -1;
        // Any page change drops pending timer work, so a reply or a match start cannot land on
        // another page.
        this.page = page;
        // Leaving a page drops what the timer still holds for it: the computer's or the net
        // opponent's pending answer, and a running search with its start countdown.
        timerCount = 0;
        lookingForPlayers = false;
        startGameCount = 0;

        if (page == PAGE_MAINMENU) {
            resId = R.layout.page_mainmenu;
        } else if (page == PAGE_LOGO) {
            resId = R.layout.page_logo;
        } else if (page == PAGE_GAME) {
            resId = R.layout.page_game;
        } else if (page == PAGE_APPS) {
            resId = R.layout.page_apps;
        } else if (page == PAGE_PLAYERS) {
            resId = R.layout.page_players;
        } else if (page == PAGE_AVATARS) {
            resId = R.layout.page_avatars;
        } else if (page == PAGE_IDIOMA) {
            resId = R.layout.page_idioma;
        } else if (page == PAGE_NEED_UPGRADE) {
            resId = R.layout.page_need_upgrade;
        } else if (page == PAGE_NEW_PACKAGE) {
            resId = R.layout.page_new_package;
        } else if (page == PAGE_NO_ADVERTISING) {
            resId = R.layout.page_no_advertising;
        } else if (page == PAGE_RULES) {
            resId = R.layout.page_rules;
        } else if (page == PAGE_POLICIES) {
            resId = R.layout.page_policies;
        } else if (page == PAGE_POLICIES_DOC) {
            resId = R.layout.page_policies_doc;
        } else if (page == PAGE_INFO) {
            resId = R.layout.page_info;
        }

        // The old page's views are removed first; a page id with no layout leaves the container
        // empty.
        surface.removeAllViews();

        if (resId != -1) {
            getLayoutInflater().inflate(resId, surface, true);
        }
    }

    /**
     * Redraws the current page without inflating it again, so views already in place, such as
     * typed text, are kept.
     */
    public void refresh() {
        refresh(this.page, false);
    }

    public void refresh(int page) {
        refresh(page, false);
    }

    public void refresh(int page, boolean force) {
        boolean changePage = false;

        if (this.page != page) changePage = true;

        // Inflates only on a real page change or when forced, while the page's refresh method runs
        // every time to rebind its views.
        if (changePage || force) changePage(page);
        if (page == PAGE_GAME) refreshGame();
        else if (page == PAGE_LOGO) refreshLogo();
        else if (page == PAGE_MAINMENU) refreshMainMenu();
        else if (page == PAGE_APPS) refreshApps();
        else if (page == PAGE_IDIOMA) refreshIdioma();
        else if (page == PAGE_PLAYERS) refreshPlayers();
        else if (page == PAGE_NO_ADVERTISING) refreshNoAdvertising();
        else if (page == PAGE_AVATARS) refreshAvatars();
        else if (page == PAGE_RULES) refreshRules();
        else if (page == PAGE_NEED_UPGRADE) refreshNeedUpGrade();
        else if (page == PAGE_NEW_PACKAGE) refreshNewPackage();
        else if (page == PAGE_POLICIES) refreshPolicies();
        else if (page == PAGE_POLICIES_DOC) refreshPoliciesDoc();
        else if (page == PAGE_INFO) refreshInfo();
    }

    @Override
    public void refresh(Bundle data) {
        String action = null;

        if (data != null) {
            action = data.getString("action");
        }

        if (action != null) {
            if (action.equals("REFRESH")) {
                refresh();
            } else if (action.equals("INIT_PUBLICITAT")) {
                appParamsComplited = true;
                initPublicitat();
            }
        }
    }
}
