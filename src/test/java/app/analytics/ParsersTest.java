/*
 * Tests for MessageResponseParser and PracticeResultParser. They build JSON with org.json and read
 * the results from public fields, or from private fields through reflection. The parsers' key
 * names come from their own private static decodeString methods, which the tests call by
 * reflection so that the names are never written out. The message parser can empty the shared
 * static PrepConstant.cache, so tests that check it set it first.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.mprep.android.constants.PrepConstant;
import net.mprep.android.ds.Answer;
import net.mprep.android.ds.PracticeResult;
import net.mprep.android.ds.ResponseStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * invoke gets a null target because decodeString is static. Reflection is needed because the
     * method is private.
     */
    private static String key(Class<?> owner, int a, int b, int c) throws Exception {
        final Method m = owner.getDeclaredMethod("decodeString", int.class, int.class, int.class);
        m.setAccessible(true);
        return (String) m.invoke(null, a, b, c);
    }

    /**
     * Reads a private field through the class that declares it, since getDeclaredField does not
     * search superclasses.
     */
    private static Object field(Object owner, Class<?> declaring, String name) throws Exception {
        final Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Wraps root under the decoded key and copies it through a string into the org.json.me type
     * that parseMessages takes.
     */
    private static MessageResponseParser messages(JSONObject root) throws Exception {
        final MessageResponseParser parser = new MessageResponseParser();
        parser.parseMessages(new org.json.me.JSONObject(new JSONObject().put(key(MessageResponseParser.class, 0, 0, 0), root).toString()));
        return parser;
    }

    @Test
    public void messagesBecomeStatusEntriesUntilTheFirstMissing() throws Exception {
        PrepConstant.cache = "cached";
        // userMessage3 is missing, so only m1 and m2 become entries and m4 is ignored. The values
        // False and TRUE show that these flags are read without regard to case.
        MessageResponseParser parser = messages(new JSONObject().put("userMessage", "m1").put("msgURL", "u1").put("msgBtn", "b1")
                .put("msgURLType", "url").put("msgContent", "c1").put("userMessage2", "m2").put("userMessage4", "m4")
                .put("proceed", "False").put("clear", "TRUE"));
        assertEquals(2, parser.statusList.size());
        final ResponseStatus first = parser.status;
        // The first entry is the same object as parser.status.
        assertSame(first, parser.statusList.get(0));
        assertEquals("m1 u1 b1 url c1 false", first.errorMessage + " " + first.adsUrl + " " + first.adsMsg + " "
                + first.adsactionType + " " + first.adsContent + " " + first.proceed);
        assertEquals("m2", ((ResponseStatus) parser.statusList.get(1)).errorMessage);
        assertTrue((Boolean) field(parser, MessageResponseParser.class, "clear"));
        // clear being true empties the shared cache.
        assertEquals("", PrepConstant.cache);
    }

    @Test
    public void proceedClearAndMissingRootRules() throws Exception {
        PrepConstant.cache = "cached";
        // With no userMessage, no entry is made. The parser's own proceed field is still true even
        // though proceed says false, and clear set to no leaves the cache alone.
        MessageResponseParser parser = messages(new JSONObject().put("proceed", "false").put("clear", "no"));
        assertTrue((Boolean) field(parser, MessageResponseParser.class, "proceed"));
        assertTrue(parser.statusList.isEmpty());
        assertEquals("cached", PrepConstant.cache);

        parser = new MessageResponseParser();
        // When the root sits under another key, nothing is read, not even its clear flag.
        parser.parseMessages(new org.json.me.JSONObject("{\"other\":{\"clear\":\"true\"}}"));
        assertTrue(parser.statusList.isEmpty());
        assertEquals("cached", PrepConstant.cache);
    }

    /**
     * Builds one answer element. The same decoded name serves both as the key of the nested object
     * and, inside it, as the key of the description, which the test expects to read back as "desc"
     * plus the id. The three ad fields sit at the outer level.
     */
    private static JSONObject answer(String answerId, String questionId) throws Exception {
        final Class<?> p = PracticeResultParser.class;
        return new JSONObject().put(key(p, -4, 17, -9), new JSONObject().put(key(p, -2, 64, -9), answerId)
                .put(key(p, -4, 17, -9), "desc " + answerId).put(key(p, -2, 79, 7), "question " + questionId)
                .put(key(p, 0, 43, 7), questionId).put(key(p, -1, 86, 9), "s").put(key(p, -4, 8, 9), "right"))
                .put(key(p, -5, 71, -9), "img " + answerId).put(key(p, -5, 60, -9), "txt " + answerId).put(key(p, -5, 13, -9), "url " + answerId);
    }

    private static PracticeResultParser result(boolean withStatus) throws Exception {
        final Class<?> p = PracticeResultParser.class;
        final JSONObject root = new JSONObject()
                .put(key(p, -5, 22, 9), new JSONObject().put(key(p, -5, 22, 9), "7").put(key(p, 0, 26, 9), "10")
                        .put(key(p, -1, 0, 10), "5m").put(key(p, -5, 39, -6), "d1").put(key(p, -5, 56, -6), "d2")
                        .put(key(p, -5, 35, -6), "d3").put(key(p, 0, 94, -9), "30s"))
                .put(key(p, -5, 75, -9), new JSONArray().put(answer("a1", "q1")).put(new JSONObject().put("broken", 1))
                        .put(answer("a2", "q1")).put(answer("a3", "q2")));
        // The r object with rs is optional, and resultStatus stays null when it is absent.
        if (withStatus) {
            root.put("r", new JSONObject().put("rs", "done"));
        }
        final PracticeResultParser parser = new PracticeResultParser();
        parser.parseResult(new JSONObject().put(key(p, -5, 52, 3), root).toString());
        return parser;
    }

    @Test
    public void practiceResultReadsScoreTimesAndAnswers() throws Exception {
        final PracticeResultParser parser = result(true);
        final PracticeResult r = (PracticeResult) field(parser, PracticeResultParser.class, "practiceResult");
        assertEquals("7 / 10|5m|d1|d2|d3|30s", r.score + "|" + r.time + "|" + r.description1 + "|" + r.description2 + "|"
                + r.description3 + "|" + r.averageTime);
        // The array has four elements, but the broken one is skipped, leaving three answers.
        assertEquals(3, r.answerList.size());
        final Answer first = (Answer) r.answerList.get(0);
        assertEquals("a1 desc a1 question q1 q1 s right img a1 txt a1 url a1", first.answerid + " " + first.desciption + " "
                + first.question + " " + first.questionid + " " + first.subjectid + " " + first.answerstatus + " "
                + first.adimg + " " + first.adTxt + " " + first.adurl);
        // answerMap is keyed by question id. a2 overwrites a1 under q1, so it holds two entries
        // and the later answer wins.
        assertEquals(2, parser.answerMap.size());
        assertEquals("a2", parser.answerMap.get("q1").answerid);
        assertEquals("done", parser.resultStatus);
        assertNull(result(false).resultStatus);
    }
}
