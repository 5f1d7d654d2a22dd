/*
 * Builds and shows alert dialogs for plain messages and item lists, plus a date picker. Each Show
 * overload fills in one default and passes on, and the chain ends in ShowDialog. ShowDialog
 * configures an AlertDialog.Builder in three steps: first the content (a title with a message, or
 * a single- or multi-choice list), then the buttons, then the icon. Multi-choice lists record the
 * checked indices in the static CheckedItems list, which callers read from their button listener
 * after the user confirms. ShowDate is separate and opens a date picker set to today.
 */
package com.velnelin.mk3starter.classes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velnelin.mk3starter.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessageBox
{
	/**
	 * Indices of the checked rows of the latest list dialog. Every list dialog replaces it with a
	 * new empty list, but plain message dialogs leave it alone, so it can still hold an older
	 * list's indices.
	 */
	public static List<Integer> CheckedItems = null;

	public enum Types
	{
		OkOnly,
		OkCancel,
		CancelRetry,
		YesNo
	}

	public enum Styles
	{
		None,
		Info,
		Question,
		Warning,
		Error,
		Ok
	}

	/**
	 * Defaults along the chain are an empty title, not cancelable, OkOnly buttons, no icon and a
	 * null button listener, so a button just closes the dialog.
	 */
	public static void Show(Context ctx, String message)
	{
		Show(ctx, "", message);
	}

	public static void Show(Context ctx, String title, String message)
	{
		Show(ctx, title, message, false);
	}

	public static void Show(Context ctx, String title, String message, boolean cancelable)
	{
		Show(ctx, title, message, cancelable, Types.OkOnly);
	}

	public static void Show(Context ctx, String title, String message, boolean cancelable, Types messageBoxTypes)
	{
		Show(ctx, title, message, cancelable, messageBoxTypes, Styles.None);
	}

	public static void Show(Context ctx, String title, String message, boolean cancelable, Types messageBoxTypes, Styles styles)
	{
		Show(ctx, title, message, cancelable, messageBoxTypes, styles, null);
	}

	public static void Show(Context ctx, String title, String message, boolean cancelable, Types messageBoxTypes, Styles styles, DialogInterface.OnClickListener onClick)
	{
		// With an empty item array, ShowDialog takes the message branch and always adds buttons,
		// so the value passed as multiSelection has no effect here.
		ShowDialog(ctx, title, message, cancelable, messageBoxTypes, styles, new String[]{ }, cancelable, onClick, null);
	}

	public static void ShowList(Context ctx, String title, String message, boolean cancelable, String[] items, boolean multiSelection, DialogInterface.OnClickListener onClick)
	{
		// A multi-choice list gets OK and Cancel buttons wired to onClick, so the caller acts on
		// confirm and reads CheckedItems. A single-choice list gets no buttons, and onClick fires
		// as soon as a row is tapped, with which set to that row's index. The message is not shown
		// in either case.
		if (multiSelection)
			ShowDialog(ctx, title, message, cancelable, Types.OkCancel, Styles.None, items, true, onClick, null);
		else
			ShowDialog(ctx, title, message, cancelable, Types.OkOnly, Styles.None, items, false, null, onClick);
	}

	public static void ShowDate(Context ctx, String title, DatePickerDialog.OnDateSetListener onClick)
	{
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value passes through
		// unchanged, and the listener receives the month in the same zero-based form.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(ctx, onClick, year, month, day);
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * Show the modal dialog messagebox.
	 * @param ctx Reference context for current and actual activity.
	 * @param title Title of messagebox.
	 * @param message Message of messagebox.
	 * @param cancelable Identify if messagebox is cancelable (true).
	 * @param messageBoxTypes Identify buttons of messagebox.
	 * @param messageBoxStyles Identify messagebox icon style.
	 * @param items Items of the list; empty for a plain message.
	 * @param multiSelection Identify if the list allows multiple checked items.
	 * @param onConfirm Callback bound to the buttons.
	 * @param onClick Callback bound to the single selection list items.
	 */
	private static void ShowDialog(Context ctx, String title, String message, boolean cancelable, Types messageBoxTypes, Styles messageBoxStyles, String[] items, boolean multiSelection, DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onClick)
	{
		AlertDialog.Builder messageBox = new AlertDialog.Builder(ctx);

		if (items.length > 0 && !multiSelection)
		{
			CheckedItems = new ArrayList<>();
			messageBox.setTitle(title);
			messageBox.setItems(items, onClick);
		}
		else if (items.length > 0)
		{
			CheckedItems = new ArrayList<>();
			messageBox.setTitle(title);
			// The null checked array starts every row unchecked, and the listener keeps
			// CheckedItems in step with each toggle: checking 2, then 0, then unchecking 2 leaves
			// [0].
			messageBox.setMultiChoiceItems(items, null, (dialog, which, isChecked) ->
			{
				if (isChecked)
					CheckedItems.add(which);
				else if (CheckedItems.contains(which))
					CheckedItems.remove(Integer.valueOf(which));
			});
		}
		else
		{
			messageBox.setTitle(title);
			messageBox.setMessage(message);
		}

		// Buttons are skipped only for single-choice lists, where tapping a row is itself the
		// answer.
		if (items.length == 0 || multiSelection)
		{
			switch (messageBoxTypes)
			{
				case OkOnly:
					messageBox.setPositiveButton(ctx.getResources().getString(R.string.ok), onConfirm);
					break;
				case OkCancel:
					messageBox.setPositiveButton(ctx.getResources().getString(R.string.ok), onConfirm);
					messageBox.setNegativeButton(ctx.getResources().getString(R.string.cancel), onConfirm);
					break;
				case CancelRetry:
					messageBox.setPositiveButton(ctx.getResources().getString(R.string.retry), onConfirm);
					messageBox.setNegativeButton(ctx.getResources().getString(R.string.cancel), onConfirm);
					break;
				case YesNo:
					messageBox.setPositiveButton(ctx.getResources().getString(R.string.yes), onConfirm);
					messageBox.setNegativeButton(ctx.getResources().getString(R.string.no), onConfirm);
					break;
				default:
					break;
			}
		}

		// Styles.None falls to the default branch and leaves the dialog without an icon.
		switch (messageBoxStyles)
		{
			case Info:
				messageBox.setIcon(R.drawable.ic_messagebox_info);
				break;
			case Question:
				messageBox.setIcon(R.drawable.ic_messagebox_question);
				break;
			case Warning:
				messageBox.setIcon(R.drawable.ic_messagebox_warning);
				break;
			case Error:
				messageBox.setIcon(R.drawable.ic_messagebox_error);
				break;
			case Ok:
				messageBox.setIcon(R.drawable.ic_messagebox_ok);
				break;
			default:
				break;
		}

		messageBox.setCancelable(cancelable);
		messageBox.create().show();
	}
}
