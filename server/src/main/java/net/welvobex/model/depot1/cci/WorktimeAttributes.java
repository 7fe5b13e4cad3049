/*
 * Marks a simple booking as worked without overtime by attaching a true boolean property named
 * withoutOvertime, and tests for such a property.
 */
package net.welvobex.model.depot1.cci;

import javax.jdo.JDOHelper;

import net.welvobex.utils.Utils;

import org.melmetra.kernel.base.cci2.BooleanPropertyQuery;
import org.melmetra.kernel.base.jmi1.BooleanProperty;
import org.melmetra.kernel.depot1.jmi1.SimpleBooking;

public final class WorktimeAttributes {

  private WorktimeAttributes() {
  }

  public static void setWithoutOvertime(final SimpleBooking booking) {
    final BooleanProperty property = JDOHelper.getPersistenceManager(booking).newInstance(BooleanProperty.class);
    property.setName("withoutOvertime");
    property.setBooleanValue(true);
    // Each call adds another property under a fresh uid key, so repeated calls leave several
    // markers. The check below matches by name and value, not by key.
    booking.addProperty(Utils.getUidAsString(), property);
  }

  public static boolean isWithoutOvertime(final SimpleBooking booking) {
    final BooleanPropertyQuery q = (BooleanPropertyQuery) JDOHelper.getPersistenceManager(booking)
        .newQuery(BooleanProperty.class);
    q.name().equalTo("withoutOvertime");
    q.thereExistsBooleanValue().isTrue();

    return !booking.getProperty(q).isEmpty();
  }
}
