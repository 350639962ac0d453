package com.lannelor.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView dont les lignes sont justifiees (les espaces entre les mots sont elargis
 * pour que chaque ligne occupe toute la largeur).
 * Les fins de paragraphe ne sont pas justifiees ; la derniere ligne du texte l'est
 * si justifierLaDerniereLigne (texte qui continue dans une autre vue).
 */
public class JustifyTextView extends AppCompatTextView {

	public boolean justifierLaDerniereLigne = false;

	public JustifyTextView(Context context) {
		super(context);
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		// Until the text is laid out there is no layout, so the standard drawing is used.
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}

		TextPaint paint = getPaint();
		// super.onDraw is skipped below, so the paint must get the current colour and drawable
		// state before drawing text by hand.
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();

		CharSequence texte = getText();
		int gauche = getTotalPaddingLeft();
		int haut = getTotalPaddingTop();
		int largeur = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
		int nbLignes = layout.getLineCount();

		for (int i = 0; i < nbLignes; i++) {
			int debut = layout.getLineStart(i);
			int fin = layout.getLineEnd(i);
			String ligne = texte.subSequence(debut, fin).toString();
			float y = haut + layout.getLineBaseline(i);

			// A line ending in "\n" closes a paragraph and keeps its natural spacing.
			boolean isFinParagraphe = ligne.endsWith("\n");
			boolean isDerniereLigne = (i == nbLignes - 1);
			boolean isJustifiee = !isFinParagraphe && (!isDerniereLigne || justifierLaDerniereLigne);

			// Trailing spaces are dropped so that they are neither drawn nor counted as a word.
			String ligneSansFin = trimDroite(ligne);
			if (isJustifiee) {
				dessinerLigneJustifiee(canvas, ligneSansFin, gauche, y, largeur, paint);
			} else {
				// getLineLeft keeps the gravity-based offset of lines that are not justified.
				canvas.drawText(ligneSansFin, gauche + layout.getLineLeft(i), y, paint);
			}
		}
	}

	/**
	 * Dessine les mots de la ligne en repartissant la place restante entre eux
	 */
	private void dessinerLigneJustifiee(Canvas canvas, String ligne, float x, float y, int largeur, TextPaint paint) {
		// Splits on runs of spaces only. Leading spaces are removed, so indentation is lost on
		// justified lines.
		String[] mots = ligne.trim().split(" +");
		if (mots.length <= 1) {
			// A single word has no gap to spread, so it is drawn as it stands.
			canvas.drawText(ligne, x, y, paint);
			return;
		}

		float largeurMots = 0;
		for (String mot : mots) {
			largeurMots += paint.measureText(mot);
		}
		// For example, width 300 with words of 60, 80 and 100 px gives 2 gaps of 30 px.
		float espace = (largeur - largeurMots) / (mots.length - 1);
		if (espace < 0) {
			// When the words are wider than the line, one normal space is used and the line runs
			// past the width.
			espace = paint.measureText(" ");
		}

		for (String mot : mots) {
			canvas.drawText(mot, x, y, paint);
			x += paint.measureText(mot) + espace;
		}
	}

	/**
	 * Only the right side is trimmed, so leading indentation stays on lines that are not
	 * justified.
	 */
	private static String trimDroite(String ligne) {
		int fin = ligne.length();
		while (fin > 0 && Character.isWhitespace(ligne.charAt(fin - 1))) {
			fin--;
		}
		return ligne.substring(0, fin);
	}
}
