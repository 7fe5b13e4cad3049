package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.ParseException;

import net.welvobex.base.codes.NumberType;

import org.junit.Test;

public class EditMaskTest {

    @Test
    public void numbersAreNormalizedByTheMaskAndShownInItsLayout() throws ParseException {
        EditMask leftAligned = new EditMask("{\\s}{\\d{6}}{!###.###}", NumberType.CODE_39);
        assertEquals("123456", leftAligned.normalized(" 123 456"));
        assertEquals("123456", new EditMask("{-}{\\d{6}}{}", NumberType.CODE_39).normalized(" 123-456 "));
        assertEquals("123.456", leftAligned.format("123456"));
        assertThrows(ParseException.class, () -> leftAligned.normalized("12345"));
        assertThrows(ParseException.class, () -> leftAligned.format("1234567"));
        assertThrows(ParseException.class, () -> new EditMask("{}{}{!#-}", NumberType.CODE_39).format("12"));
        assertThrows(ParseException.class, () -> new EditMask("{}{}{-#}", NumberType.CODE_39).format("12"));
        assertEquals("5.00", new EditMask("{}{}{!#.00}", NumberType.CODE_39).format("5"));
        assertEquals("5", new EditMask("{}{}{!##.00}", NumberType.CODE_39).format("5"));
        assertEquals("000-12", new EditMask("{}{}{000-00}", NumberType.CODE_39).format("12"));
        assertEquals("12", new EditMask("{}{}{###-##}", NumberType.CODE_39).format("12"));
        assertEquals("AB", new EditMask("{}{[a-z]+}{}U", NumberType.EAN_13).normalized("ab"));
        assertEquals("free text", new EditMask(EditMask.DEFAULT_FORMAT, NumberType.UNDEFINED).format("free text"));
        assertThrows(ParseException.class, () -> new EditMask("{}{}", NumberType.CODE_39));
    }

    @Test
    public void transpondersIgnoreTheMask() throws ParseException {
        EditMask rfid = new EditMask("{}{\\d+}{!#}", NumberType.RFID_FDX);
        assertEquals(" 75 ", rfid.normalized(" 75 "));
        assertEquals("CH 0001.2345", rfid.format("756098100012345"));
        assertEquals("186A0", rfid.format("0000000000000000000186A0"));
        assertEquals("00000", rfid.format("3A00000010000000000186A0"));
    }
}
