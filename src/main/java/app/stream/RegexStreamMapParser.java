/*
 * Narrows the input to the first capture group of a regex before the base parser reads it as a
 * stream map.
 */
package app.stream;

import app.location.request.VideoMeasurementResultMapper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexStreamMapParser extends VideoMeasurementResultMapper {

    public final Pattern pattern;

    public RegexStreamMapParser(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public final HashMap parseStreamMap(String streamMap) {

        // With null input or no match, the base parser receives an empty string rather than null.
        String match = "";

        if (streamMap != null) {
            Matcher matcher = this.pattern.matcher(streamMap);
            if (matcher.find()) {
                match = matcher.group(1);
            }
        }

        return super.parseStreamMap(match);
    }
}
