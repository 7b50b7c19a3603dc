package net.galnevel.measurement.lang;

import android.graphics.drawable.Drawable;

/**
 * One list row: display name and code from the language arrays, plus the choice flag that the
 * adapter keeps true for at most the row whose code matches the selection.
 */
public class LangData {

	public boolean choice = false;
	public String langName = null;
	public String langCode = null;
	public Drawable langIcon = null;
	/**
	 * Only read or written through its own accessors; nothing shown in this package sets it.
	 */
	public long running = 0;
	/**
	 * Nothing shown reads or writes this field.
	 */
	public int getSelectedPosition = 0;

	/**
	 * @return the choice
	 */
	public boolean isChoice() {
		return choice;
	}

	/**
	 * @param choice
	 *            the choice to set
	 */
	public void setChoice(boolean choice) {
		this.choice = choice;
	}

	/**
	 * @return the langName
	 */
	public String getLangName() {
		return langName;
	}

	/**
	 * @param langName
	 *            the langName to set
	 */
	public void setLangName(String langName) {
		this.langName = langName;
	}

	/**
	 * @return the langCode
	 */
	public String getLangCode() {
		return langCode;
	}

	/**
	 * @param langCode
	 *            the langCode to set
	 */
	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	/**
	 * @return the langIcon
	 */
	public Drawable getLangIcon() {
		return langIcon;
	}

	/**
	 * @param langIcon
	 *            the langIcon to set
	 */
	public void setLangIcon(Drawable langIcon) {
		this.langIcon = langIcon;
	}

	/**
	 * @return the running
	 */
	public long getRunning() {
		return running;
	}

	/**
	 * @param running
	 *            the running to set
	 */
	public void setRunning(long running) {
		this.running = running;
	}

}
