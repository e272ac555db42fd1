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
        final TimeZone tz = TimeZone.getTimeZone(id);
        // A zone without daylight saving gives a fixed-offset zone using the offset at the moment
        // of the call. The JDK maps unknown ids to GMT, which gives offset zero, that is Joda's UTC.
        if (!tz.useDaylightTime())
            return DateTimeZone.forOffsetMillis(tz.getOffset(System.currentTimeMillis()));
        // A zone with daylight saving keeps its id and takes each instant's offset from the JDK's
        // rules. The JDK has no lookup of transitions, so none are reported, as for a fixed zone.
        return new DateTimeZone(tz.getID()) {
            @Override
            public String getNameKey(long instant) {
                return getID();
            }

            @Override
            public int getOffset(long instant) {
                return tz.getOffset(instant);
            }

            @Override
            public int getStandardOffset(long instant) {
                return tz.getRawOffset();
            }

            @Override
            public boolean isFixed() {
                return false;
            }

            @Override
            public long nextTransition(long instant) {
                return instant;
            }

            @Override
            public long previousTransition(long instant) {
                return instant;
            }

            @Override
            public boolean equals(Object object) {
                return object != null && object.getClass() == getClass() && getID().equals(((DateTimeZone) object).getID());
            }
        };
    }

}
