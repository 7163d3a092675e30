/*
 * Checks that a new EntryPanel's start button turns on only once both the name and number fields
 * hold text, and off again when either is emptied.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EntryPanelTest {

	@Test
	void startIsEnabledOnlyWhileNameAndNumberHoldText() {
		EntryPanel panel = new EntryPanel();
		assertFalse(panel.start.isEnabled());
		panel.name.setText("Ann");
		assertFalse(panel.start.isEnabled());
		panel.number.setText("408");
		assertTrue(panel.start.isEnabled());
		panel.name.setText("");
		assertFalse(panel.start.isEnabled());
	}
}
