/*
 * Looks up the long text for a backend text code in an employee's preferred written language. If
 * the employee is null or has no language set, the business's preferred language is used.
 */
package net.welvobex.model.contract1.cci;

import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.BackendText;
import net.welvobex.model.cci.NoArg;
import net.welvobex.model.cci.Segments;
import net.welvobex.model.code1.cci.GTP;

import org.melmetra.kernel.account1.jmi1.Contact;

public final class WorktimeBookingTexts {

  private WorktimeBookingTexts() {
  }

  public static String forEmployee(
      final PersistenceManager pm, final Contact employee, final BackendText backendText) {
    short lang = (employee == null) ? 0 : employee.getPreferredWrittenLanguage();

    // Language code 0 means unset, both for a missing employee and for a contact without a
    // preference. The business setting is only fetched in that case.
    if (lang == 0) { // if 0 use business lang
      lang = Segments.welvobex(pm).admin().userInfo(NoArg.inst()).getBusiness().getPreferredWrittenLanguage();
    }

    return Segments.welvobex(pm)
        .codes()
        .getAppText(GTP.getAppText(BackendText.containerName(), backendText.code(), lang))
        .getLongText();
  }
}
