package no.ralmetix.vigilo.api.library.extensions;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

/**
 * JDK based implementation of a time zone provider.
 */
public class JdkBasedTimeZoneProvider implements Provider {

    /** Set of available IDs. */
    private static Set<String> availableIds = ImmutableSet.copyOf(TimeZone.getAvailableIDs());

    @Override
    public Set<String> getAvailableIDs() {
        // The set is built once when the class loads and cannot be modified by callers.
        return availableIds;
    }

    @Override
    public DateTimeZone getZone( String id ) {
        // A null id gives a null zone rather than a lookup.
        if (id == null)
            return null;
        TimeZone tz = TimeZone.getTimeZone(id);
        // Returns a fixed-offset zone using the offset at the moment of the call, so later
        // daylight-saving shifts are not followed. The JDK maps unknown ids to GMT, which gives
        // offset zero.
        return DateTimeZone.forOffsetMillis(tz.getOffset(System.currentTimeMillis()));
    }

}
