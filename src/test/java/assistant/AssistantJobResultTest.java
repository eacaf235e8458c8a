/*
 * Checks that AssistantJobResult.writeJson writes the payloads of its AssistantResult list under
 * ASSISTANT_JOB_RESULT, in list order, and its entity id under ASSISTANT_ENTITY_ID.
 */
package assistant;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import recipe.AssistantResult;

/** The assistant's result JSON: each matched payload in ASSISTANT_JOB_RESULT, and the entity id. */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobResultTest {
    @Test
    public void writesEachPayloadAndTheEntityId() throws Exception {
        // Only each result's JSON payload lands in the array. The positions 0 and 1 do not appear
        // in the expected output.
        AssistantJobResult result = new AssistantJobResult(1L, 2L, "task", "CONNECTIVITY_ASSISTANT", "http://127.0.0.1/results", 3L,
                Arrays.asList(new AssistantResult(0, new JSONObject("{\"a\":1}")), new AssistantResult(1, new JSONObject("{\"b\":\"x\"}"))),
                "entity-1");
        JSONObject root = new JSONObject();
        result.writeJson(root);
        assertEquals("[{\"a\":1},{\"b\":\"x\"}]", root.getJSONArray("ASSISTANT_JOB_RESULT").toString());
        assertEquals("entity-1", root.getString("ASSISTANT_ENTITY_ID"));
    }
}
