/*
 * Robolectric tests that drive the risk-assessment flow from its dispatcher, RiskCheckActivity, to
 * the questionnaire of each broker's copy and back. Each test starts a TradeServer on a free port,
 * points the app at it and logs in the options account 880001. open() swaps the app's config to
 * the broker, builds the dispatcher and takes the questionnaire it started for result. The
 * remaining steps work through the questionnaire's recycler view: an empty submission is read from
 * its toast, answers are ticked, a second submission goes to the server and the score arrives as a
 * toast or in dialogs. tearDown puts back the config that the broker switch replaced.
 */
package com.sellalia.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavex.ui.anxin.sdx.AnXinRiskCheckActivity;
import com.brisavex.ui.caifu.sdx.CaiFuRiskCheckActivity;
import com.brisavex.ui.donghai.sdx.DongHaiRiskCheckActivity;
import com.brisavex.ui.dongxing.sdx.DongXingRiskCheckActivity;
import com.brisavex.ui.fangzheng.sdx.FangZhengRiskCheckActivity;
import com.brisavex.ui.huaan.sdx.HuaAnRiskCheckActivity;
import com.brisavex.ui.huabao.sdx.HuaBaoRiskCheckActivity;
import com.brisavex.ui.huafu.sdx.HuaFuRiskCheckActivity;
import com.brisavex.ui.lianchu.sdx.LianChuRiskCheckActivity;
import com.brisavex.ui.lianxun.sdx.LianXunRiskCheckActivity;
import com.brisavex.ui.lianxun.sdx.LianXunWebViewActivity;
import com.brisavex.ui.wanlian.sdx.WanLianRiskCheckActivity;
import com.brisavex.ui.xibuetf.sdx.XiBuEtfRiskCheckActivity;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.ConfigInfo;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.RiskCheckData;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.DialogUtils;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 风险测评 (job 1): RiskCheckActivity opens the broker's questionnaire, which takes the paper its
 * caller fetched or loads it from the server, refuses an unanswered paper, submits the answers and
 * shows the result, with the confirmation where the copy has one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class RiskCheckTest {
    /**
     * The app singleton shared by every test and by the SdxTests helpers; broker() writes a new
     * config into it.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Captured when each test instance is built, before any broker switch, so tearDown can put the
     * app's own config back.
     */
    private ConfigInfo config = app.mConfigInfo;

    @After
    public void tearDown() {
        // Restores the config SdxTests.broker replaced, so the next test does not start under the
        // last broker of this one.
        app.mConfigInfo = config;
        SdxTests.logout();
    }

    /** The paper as the stock order screens fetch it (36, 37, 39) and hand it on. */
    private static ArrayList<RiskCheckData> paper() {
        // Each row holds a title followed by four options. The question type is left unset, and
        // the third test changes question 3 to multi-choice by setting questType to 1.
        String[][] questions = {{"您的年龄是？", "18-30岁", "31-50岁", "51-60岁", "60岁以上"},
                {"您的证券投资经验有多久？", "没有经验", "1-3年", "3-5年", "5年以上"},
                {"您投资过哪些产品？（可多选）", "银行理财", "股票", "基金", "期权期货"},
                {"您能承受的最大亏损是多少？", "10%以内", "10%-30%", "30%-50%", "50%以上"}};
        ArrayList<RiskCheckData> paper = new ArrayList<>();
        for (int i = 0; i < questions.length; i++) {
            RiskCheckData data = new RiskCheckData();
            // questNo runs 101 to 104 and orderNum runs 1 to 4. The orderNum values are the
            // numbers the unanswered-questions toast lists, as in "第1,2,3,4题".
            data.questNo = 101 + i;
            data.orderNum = i + 1;
            data.title = data.orderNum + "、" + questions[i][0];
            // subList(1, 5) skips the title at index 0, leaving exactly the four options; for
            // example, the first question gets 18-30岁 through 60岁以上.
            data.chooseItem.addAll(Arrays.asList(questions[i]).subList(1, 5));
            paper.add(data);
        }
        return paper;
    }

    /** Opens 风险测评 as the caller does, with the paper it fetched or none, and returns the questionnaire the dispatcher starts. */
    private Activity open(int broker, ArrayList<RiskCheckData> paper, Class<?> expected) {
        // The broker must be set before the dispatcher is built, because the dispatcher chooses
        // the questionnaire class from the config it reads.
        SdxTests.broker(broker);
        Bundle extras = new Bundle();
        extras.putInt("from_where", 1);
        extras.putString("protical_index", "1");
        extras.putString("paper_title", "风险测评");
        // Without a paper the extra is left out entirely, which is how the self-loading copies are
        // driven to fetch the paper from the server.
        if (paper != null) {
            extras.putSerializable("paper_item", paper);
        }
        // setup() takes the dispatcher through create, start and resume, and in doing so it starts
        // the questionnaire for result. startedForResult checks request code 1, then builds and
        // shows that activity so logout can close it.
        Activity dispatcher = Robolectric.buildActivity(RiskCheckActivity.class, new Intent().putExtras(extras)).setup().get();
        Activity questionnaire = SdxTests.startedForResult(dispatcher, 1);
        // Fails the case if the broker switch led to another firm's copy.
        assertEquals(expected, questionnaire.getClass());
        return questionnaire;
    }

    private static RecyclerView list(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the adapter is set and every item has a bound child view, so that find()
        // sees the widgets of all questions and the submit button. The 3000dp-tall screen in
        // @Config gives the list room to lay out every row at once.
        StartApp.runUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount(), Duration.ofSeconds(10));
        return list;
    }

    /** Taps 提交 and returns the toast it shows at once (the unanswered questions). */
    private static String submit(Activity activity) throws InterruptedException {
        // Clearing first keeps a toast left from an earlier tap from being read as this one's.
        // Null is returned when the tap shows no toast at once, as when the answers go to the
        // server.
        ShadowToast.reset();
        // The submit button lives inside the list, so it is searched for there; get(0) takes the
        // first match.
        SdxTests.find(list(activity), Button.class, b -> b.getId() == R.id.button_submit).get(0).performClick();
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** Ticks option 2 of each single-choice question and options 2 and 4 of each multi-choice one. */
    private static void answer(Activity activity) throws InterruptedException {
        // Only groups with children are taken. Index 1 is the second option, so each single-choice
        // question gets option 2.
        for (RadioGroup group : SdxTests.find(list(activity), RadioGroup.class, g -> g.getChildCount() > 0)) {
            ((RadioButton) group.getChildAt(1)).performClick();
        }
        // String.valueOf turns a missing tag into "null", so an untagged box is never ticked; only
        // boxes tagged "2" or "4" are clicked.
        for (CheckBox box : SdxTests.find(list(activity), CheckBox.class, b -> "2".equals(String.valueOf(b.getTag())) || "4".equals(String.valueOf(b.getTag())))) {
            box.performClick();
        }
    }

    @Test
    public void eachBrokersQuestionnaireTakesTheCallersPaperAndSubmitsTheAnswers() throws Exception {
        // Port 0 lets the server take a free port. The try-with-resources closes it even when an
        // assertion fails.
        try (TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(0, trade.getPort());
            SdxTests.login(true, "880001");
            // Ten pairs of firm id and the questionnaire class the dispatcher must start for it.
            // Every pair gets the same paper and the same answers, so every copy must report the
            // same score.
            Object[][] cases = {{12345, LianChuRiskCheckActivity.class},
                    {214, XiBuEtfRiskCheckActivity.class}, {49, HuaAnRiskCheckActivity.class}, {34, DongXingRiskCheckActivity.class},
                    {59, WanLianRiskCheckActivity.class}, {85, HuaBaoRiskCheckActivity.class}, {35, DongHaiRiskCheckActivity.class},
                    {205, FangZhengRiskCheckActivity.class}, {13, AnXinRiskCheckActivity.class}, {61, CaiFuRiskCheckActivity.class}};
            for (Object[] c : cases) {
                Activity questionnaire = open((Integer) c[0], paper(), (Class<?>) c[1]);
                // The class name is used as the message so a failure names the broker. An empty
                // submission must list all four questions.
                assertEquals(c[1] + "", "您还有第1,2,3,4题没有做完.", submit(questionnaire));
                answer(questionnaire);
                // The return value is ignored because the score toast comes only after the server
                // replies and the questionnaire finishes.
                submit(questionnaire);
                // runUntil pumps until the questionnaire finishes or ten seconds pass; its boolean
                // result is what is asserted.
                assertTrue(StartApp.runUntil(questionnaire::isFinishing, Duration.ofSeconds(10)));
                // 8 + 4 + 4 (one option of the multi-choice question where the copy has single choice only) + 5
                assertEquals(c[1] + "", "您的风险测评得分为21分，风险承受能力等级为C3 稳健型", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** The dialog fragment the questionnaire shows last. */
    private static View shownDialog(Activity activity) {
        // The last fragment in the manager is taken to be the dialog just shown, so the loop in
        // the 联讯 case sees the notice first and the confirmation second.
        List<androidx.fragment.app.Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().getWindow().getDecorView();
    }

    /**
     * The score and level that the self-loading papers give for the answers of answer(). The
     * multi-choice test below reaches the same text.
     */
    private static final String RESULT = "您的风险测评得分为27分，风险承受能力等级为C3 稳健型";

    @Test
    public void theSelfLoadingQuestionnairesLoadThePaperAndShowAndConfirmTheResult() throws Exception {
        try (TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(0, trade.getPort());
            SdxTests.login(true, "880001");

            // 华福: the level in a dialog; 重新测评 clears the answers, 确定 closes with RESULT_OK
            Activity huaFu = open(3001, null, HuaFuRiskCheckActivity.class);
            // The first submission also proves the paper was loaded, since the toast lists its
            // four questions, and the title checked next comes from that paper.
            assertEquals("您还有第1,2,3,4题没有做完.", submit(huaFu));
            assertEquals("投资者风险承受能力评估问卷", ((TextView) huaFu.findViewById(R.id.tv_title)).getText().toString());
            answer(huaFu);
            submit(huaFu);
            // Taps the dialog the submission brings up, then waits for the result dialog's message
            // to read RESULT.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            StartApp.runUntil(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().equals(RESULT), Duration.ofSeconds(10));
            // Tapping tv_ok on the result dialog starts the questionnaire over, as the next empty
            // submission shows by listing all four questions again.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            assertEquals("您还有第1,2,3,4题没有做完.", submit(huaFu));
            answer(huaFu);
            submit(huaFu);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            StartApp.runUntil(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().equals(RESULT), Duration.ofSeconds(10));
            // Tapping tv_cancel on the second result dialog closes the questionnaire with
            // RESULT_OK, as the next two asserts check.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
            assertTrue(huaFu.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(huaFu).getResultCode());

            // 联讯 (not yet e-signed): the notice with its consent and the e-sign page, the confirmation, then (1,6)
            Activity lianXun = open(78, null, LianXunRiskCheckActivity.class);
            answer(lianXun);
            submit(lianXun);
            // The notice is a dialog fragment added after the server replies, so the loop must not
            // start until one exists.
            StartApp.runUntil(() -> ((FragmentActivity) lianXun).getSupportFragmentManager().getFragments().size() > 0, Duration.ofSeconds(10));
            for (String title : new String[]{"风险测评结果告知书", "投资者确认书"}) {
                View dialog = shownDialog(lianXun);
                // Drains the intents already recorded, so that the e-sign tap's intent is the next
                // one read.
                while (shadowOf(lianXun).getNextStartedActivity() != null) {
                    // earlier screens
                }
                // The loop relies on the notice coming first and the confirmation second, the
                // order of the titles array.
                assertEquals(title, ((TextView) dialog.findViewById(R.id.tView_title)).getText().toString());
                ((CompoundButton) dialog.findViewById(R.id.cbox_policy)).performClick();
                // the e-sign consent only on the notice (a 确认书 needs none)
                View eSign = dialog.findViewById(R.id.cbox_electric_book);
                assertEquals(title.contains("确认书") ? View.GONE : View.VISIBLE, eSign.getVisibility());
                if (eSign.getVisibility() == View.VISIBLE) {
                    // Ticking the e-sign consent opens the LianXunWebViewActivity page, which the
                    // next line checks.
                    eSign.performClick();
                    assertEquals(LianXunWebViewActivity.class.getName(), shadowOf(lianXun).getNextStartedActivity().getComponent().getClassName());
                }
                dialog.findViewById(R.id.button_ok).performClick();
                // Idling the main looper lets the next dialog fragment attach before the next pass
                // reads the last fragment.
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // Success is a DialogUtils dialog whose title carries the confirmed level; the wait
            // covers the server round trip.
            StartApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils && "风险等级C3 稳健型确认成功".equals(
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()), Duration.ofSeconds(10));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            // After tv_ok the questionnaire leaves result code 273 for the dispatcher.
            assertEquals(273, shadowOf(lianXun).getResultCode());
        }
    }

    @Test
    public void questionnaireRulesUnansweredQuestionsAndTheAnswersOfSingleAndMultiChoice() throws Exception {
        try (TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(0, trade.getPort());
            SdxTests.login(true, "880001");
            // 华安's copy with question 3 a multi-choice one, as the paper says
            ArrayList<RiskCheckData> paper = paper();
            // Only question 3 is made multi-choice, so three radio groups and four check boxes are
            // rendered.
            paper.get(2).questType = 1;
            Activity questionnaire = open(49, paper, HuaAnRiskCheckActivity.class);
            assertEquals("您还有第1,2,3,4题没有做完.", submit(questionnaire));
            // Ticks option 2 of the three single-choice questions, leaving question 3 as the only
            // one unanswered.
            for (RadioGroup group : SdxTests.find(list(questionnaire), RadioGroup.class, g -> g.getChildCount() > 0)) {
                ((RadioButton) group.getChildAt(1)).performClick();
            }
            // the single-choice ones answered, the multi-choice one still open
            assertEquals("您还有第3题没有做完.", submit(questionnaire));
            List<CheckBox> boxes = SdxTests.find(list(questionnaire), CheckBox.class, b -> true);
            // The four boxes are the options of question 3 in layout order, so index 1 is option 2
            // and index 3 is option 4.
            assertEquals(4, boxes.size());
            // 2 and 4 ticked, 2 unticked and ticked again: options 4 and 2 (4 + 6 of the paper's scores)
            boxes.get(1).performClick();
            boxes.get(3).performClick();
            boxes.get(1).performClick();
            // The third click on box 1 unticks option 2 and the fourth ticks it again, so the
            // submission holds options 4 and 2 in that order.
            boxes.get(1).performClick();
            submit(questionnaire);
            assertTrue(StartApp.runUntil(questionnaire::isFinishing, Duration.ofSeconds(10)));
            assertEquals("您的风险测评得分为27分，风险承受能力等级为C3 稳健型", ShadowToast.getTextOfLatestToast());
        }
    }
}
