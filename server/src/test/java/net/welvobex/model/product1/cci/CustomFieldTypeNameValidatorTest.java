package net.welvobex.model.product1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import net.welvobex.base.codes.ExceptionCode;

import org.junit.Test;
import org.openmdx.base.accessor.jmi.cci.JmiServiceException;

public class CustomFieldTypeNameValidatorTest {

    private static int code(ExceptionCode code) {
        return Integer.parseInt(code.code());
    }

    @Test
    public void rejectsMalformedNamesAndReportsTheLaterDuplicateByName() {
        CustomFieldTypeNameValidator.validateAll(List.of("weight", "colour"));
        for (String bad : new String[] {null, " ", "a.b", "a/b"}) {
            JmiServiceException e = assertThrows(JmiServiceException.class,
                () -> CustomFieldTypeNameValidator.validate(bad, List.of()));
            assertEquals(code(ExceptionCode.INVALID_CUSTOM_FIELD_TYPE_NAME), e.getExceptionCode());
        }
        JmiServiceException e = assertThrows(JmiServiceException.class,
            () -> CustomFieldTypeNameValidator.validateAll(List.of("weight", "colour", "weight")));
        assertEquals(code(ExceptionCode.DUPLICATE_CUSTOM_FIELD_TYPE_NAME), e.getExceptionCode());
        assertEquals("weight", e.getCause().getParameter("param0"));
    }
}
