/*
 * Parses JSON text from a Sentry JsonObjectReader into JsonTreeBuilder, then compares the root
 * token's value with plain Java maps, lists, numbers, strings, booleans and nulls.
 */
package app.config3;

import static org.junit.Assert.assertEquals;

import io.sentry.JsonObjectReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** JsonTreeBuilder as a JSON tree builder (kind 2): one parse leaves the whole document as the root. */
public class JsonTreeBuilderTest {

    @Test
    public void buildsNestedObjectsAndArrays() {
        JsonTreeBuilder builder = new JsonTreeBuilder(2);
        builder.parse(new JsonObjectReader(new StringReader("{\"a\":[1,\"x\",true,null],\"b\":{\"c\":2.5},\"d\":null}")));
        Map<String, Object> expected = new HashMap<>();
        // Map and list equality compare boxed values with equals, so whole numbers must come back
        // as Integer and 2.5 as Double. A null member stays present as a key with a null value.
        expected.put("a", Arrays.asList(1, "x", true, null));
        expected.put("b", Collections.singletonMap("c", 2.5));
        expected.put("d", null);
        assertEquals(expected, builder.currentToken().getValue());
    }

    @Test
    public void aLongArrayTakesNoDeeperStack() {
        // Builds [0,1,…,199999]; parsing must finish without a stack overflow and keep every
        // element in order, the last at index 199999.
        StringBuilder json = new StringBuilder("[0");
        for (int i = 1; i < 200_000; i++) json.append(',').append(i);
        JsonTreeBuilder builder = new JsonTreeBuilder(2);
        builder.parse(new JsonObjectReader(new StringReader(json.append(']').toString())));
        List<?> values = (List<?>) builder.currentToken().getValue();
        assertEquals(200_000, values.size());
        assertEquals(199_999, values.get(199_999));
    }
}
