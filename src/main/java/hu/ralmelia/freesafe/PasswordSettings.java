/*
 * Stores one-time-password settings on top of an inherited password entry: a seed, a hash type
 * index and a sequence number. It persists them after the inherited fields and supplies two
 * editing screens. EditDialog edits every field and saves on OK. EditCalcDialog shows the names
 * read-only, edits the OTP inputs and can compute an OTP from the stored password, which OtpDialog
 * displays as hex. The dialogs move values in and out only through the static accessors, and -1
 * marks an unset hash type or sequence.
 */
package hu.ralmelia.freesafe;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.bouncycastle.crypto.digests.MD4Digest;

import hu.ralmelia.lcdui.Dialog;
import hu.ralmelia.lcdui.DialogListener;

public class PasswordSettings extends PasswordEntry {
	/**
	 * Order matters: a stored hashType is an index into this array and into the ChoiceGroups built
	 * from it, so reordering changes what saved records mean.
	 */
	private static final String[] hashTypes = new String[3];
	static {
		hashTypes[0] = "MD5";
		hashTypes[1] = "SHA1";
		hashTypes[2] = "MD4";
	}
	
	
	private String seed = "";
	private int hashType = -1;
	private int sequence = -1;
	
	public Dialog createDetailsForm() {
		return new EditCalcDialog(this);
	}
	
	public Dialog createEditForm() {
		return new EditDialog(this);
	}

	/**
	 * Reads the same fields, in the same order, as write does, after the superclass fields.
	 * Changing either method alone breaks records already stored.
	 */
	public void read(DataInputStream in) throws IOException {
		super.read(in);
		seed = in.readUTF();
		hashType = in.readInt();
		sequence = in.readInt();
	}

	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeUTF(seed);
		out.writeInt(hashType);
		out.writeInt(sequence);
	}

	private int getSequence() {
		return sequence;
	}
	
	private void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	private String getSeed() {
		return seed;
	}

	private void setSeed(String seed) {
		this.seed = seed;
	}
	
	private void setHashType(int hashType) {
		this.hashType = hashType;
	}

	private int getHashType() {
		return hashType;
	}
	
	/**
	 * Static wrappers that take the instance explicitly and forward to the private accessors; the
	 * nested static dialogs use them.
	 */
	static int getSequence(PasswordSettings p) {
		return p.getSequence();
	}
	
	static String getSeed(PasswordSettings p) {
		return p.getSeed();
	}
	
	static String[] getHashTypes() {
		return hashTypes;
	}

	static int getHashType(PasswordSettings p) {
		return p.getHashType();
	}

	static void setSeed(PasswordSettings p, String seed) {
		p.setSeed(seed);
	}
	static void setSequence(PasswordSettings p, int sequence) {
		p.setSequence(sequence);
	}
	static void setHashType(PasswordSettings p, int hashType) {
		p.setHashType(hashType);
	}

	private static final class OtpDialog extends Dialog implements CommandListener {

		private Command cancelCommand;
		private Command okCommand;
		private Form form = new Form("OTP");
		
		/**
		 * Displays the digest as hex. OK and Cancel each just close the screen and report their
		 * code to the listener.
		 */
		public OtpDialog(byte[] digest) {
			form.append(new StringItem("Six words:", "Not implemented"));
			form.append(new StringItem("Hex:", OtpGenerator.toHex(digest)));
			okCommand = new Command("Ok", Command.OK, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			form.addCommand(okCommand);
			form.addCommand(cancelCommand);
			form.setCommandListener(this);
		}
		
		protected Displayable getDisplayable() {
			return form;
		}

		public void commandAction(Command cmd, Displayable displayable) {
			if (cmd == okCommand) {
				dismiss(Dialog.ID_OK);
			}
			else if (cmd == cancelCommand) {
				dismiss(Dialog.ID_CANCEL);
			}		
		}
		
	}
	
	/**
	 * Works on an existing entry's OTP inputs. It also listens to the OtpDialog it opens, so that
	 * confirming a shown OTP steps the sequence field down.
	 */
	private static class EditCalcDialog extends Dialog implements CommandListener, DialogListener {
		private Form form;
		private PasswordSettings settings;
		private StringItem systemNameItem;
		private StringItem userNameItem;
		private TextField sequenceField;
		private TextField seedField;
		private ChoiceGroup hashTypeGroup;
		private Command cancelCommand;
		private Command okCommand;
		private Command calculateCommand;
		
		public EditCalcDialog(PasswordSettings settings) {
			this.settings = settings;
			buildForm();
		}
		
		private void buildForm() {
			form = new Form("Edit password");
			systemNameItem = new StringItem("System name:", settings.getSystemName());
			userNameItem = new StringItem("User name:", settings.getUserName());
			// An unset sequence of -1 is shown here as "-1", while EditDialog shows it as 0.
			sequenceField = new TextField("Sequence:", Integer.toString(getSequence(settings)), 4, TextField.NUMERIC);
			seedField = new TextField("Seed:", getSeed(settings), 16, TextField.ANY);
			hashTypeGroup = new ChoiceGroup("Hash type:", ChoiceGroup.EXCLUSIVE, getHashTypes(), null);
			// An EXCLUSIVE group with items always has one selection. So when hashType is -1, the
			// first entry, MD5, stays selected and saveFields stores index 0.
			if (-1 != getHashType(settings)) {
				hashTypeGroup.setSelectedIndex(getHashType(settings), true);
			}
			form.append(systemNameItem);
			form.append(userNameItem);
			form.append(sequenceField);
			form.append(seedField);
			form.append(hashTypeGroup);
			okCommand = new Command("Ok", Command.OK, 2);
			calculateCommand = new Command("Calculate OTP", Command.SCREEN, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			form.addCommand(okCommand);
			form.addCommand(cancelCommand);
			form.addCommand(calculateCommand);
			form.setCommandListener(this);
		}

		protected Displayable getDisplayable() {
			return form;
		}

		public void commandAction(Command cmd, Displayable displayable) {
			if (cmd == okCommand) {
				saveAndClose();
			} else if (cmd == calculateCommand) {
				calculateOtp();
			} else if (cmd == cancelCommand) {
				dismiss(Dialog.ID_CANCEL);
			}
		}

		private void calculateOtp() {
			// The generator is chosen by the selected label, not by the stored index. SHA1 and MD4
			// get their own generators, and anything else (MD5) gets the no-argument FoldingOtp.
			String hashType = hashTypeGroup.getString(hashTypeGroup.getSelectedIndex());
			OtpGenerator otp = hashType.equals("SHA1") ? new Sha1FoldingOtp()
				: hashType.equals("MD4") ? new FoldingOtp(new MD4Digest()) : new FoldingOtp();
			// Fields are saved first because generate reads seed, sequence and password from
			// settings, not from the form. So Calculate also commits the edits, even if the dialog
			// is later cancelled.
			saveFields();
			Dialog dialog = new OtpDialog(otp.generate(getSeed(settings), settings.getPassword(), getSequence(settings)));
			dialog.setListener(this);
			dialog.show();
		}

		private void saveAndClose() {
			saveFields();
			dismiss(Dialog.ID_OK);
		}
		
		private void saveFields() {
			// A blank or non-numeric sequence keeps the previous value, while seed and hash type
			// are always overwritten.
			setSeed(settings, seedField.getString());
			try {
				setSequence(settings, Integer.parseInt(sequenceField.getString()));
			} catch (NumberFormatException e) {
				/* ignore */
			}
			setHashType(settings, hashTypeGroup.getSelectedIndex());		
		}

		/**
		 * Example: after an OTP for sequence 99 is confirmed with OK, the field reads 98, but
		 * settings still hold 99 until Ok or another Calculate saves it. A field at 0 is left
		 * unchanged.
		 */
		public void onDismissed(Dialog d, int code) {
			if (code == Dialog.ID_OK) {
				try {
					int seq = Integer.parseInt(sequenceField.getString());
					if (seq > 0) {
						sequenceField.setString(Integer.toString(seq - 1));
					}					
				} catch (NumberFormatException e) {
					/* ignore */
				}
			}
		}
	}
	
	private static class EditDialog extends Dialog implements CommandListener {
		private Form form;
		private PasswordSettings settings;
		private TextField systemNameField;
		private TextField userNameField;
		private TextField passwordField;
		private TextField sequenceField;
		private TextField seedField;
		private ChoiceGroup hashTypeGroup;
		private Command cancelCommand;
		private Command okCommand;
		
		public EditDialog(PasswordSettings settings) {
			this.settings = settings;
			buildForm();
			fillFields();
		}

		protected Displayable getDisplayable() {
			return form;
		}

		private void buildForm() {
			form = new Form("Edit password");
			systemNameField = new TextField("System name:", settings.getSystemName(), 30, TextField.ANY);
			userNameField = new TextField("User name:", settings.getUserName(), 30, TextField.ANY);
			passwordField = new TextField("Password:", settings.getPassword(), 63, TextField.PASSWORD);
			sequenceField = new TextField("Sequence:", Integer.toString(getSequence(settings)), 4, TextField.NUMERIC);
			seedField = new TextField("Seed:", getSeed(settings), 16, TextField.ANY);
			hashTypeGroup = new ChoiceGroup("Hash type:", ChoiceGroup.EXCLUSIVE, getHashTypes(), null);
			form.append(systemNameField);
			form.append(userNameField);
			form.append(passwordField);
			form.append(sequenceField);
			form.append(seedField);
			form.append(hashTypeGroup);
			okCommand = new Command("Ok", Command.OK, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			form.addCommand(okCommand);
			form.addCommand(cancelCommand);
			form.setCommandListener(this);
		}

		private void fillFields() {
			systemNameField.setString(settings.getSystemName());
			userNameField.setString(settings.getUserName());
			passwordField.setString(settings.getPassword());
			int sequence = getSequence(settings);
			// buildForm already filled the fields from settings. This pass sets them again and
			// maps an unset sequence of -1 to 0 for the numeric field.
			if(-1 == sequence) {
				sequence = 0;
			}
			System.out.println("Sequence = " + sequence);
			sequenceField.setString(Integer.toString(sequence));
			int hashType = getHashType(settings);
			if (-1 != hashType) {
				hashTypeGroup.setSelectedIndex(hashType, true);
			}
			seedField.setString(getSeed(settings));
		}



		public void commandAction(Command cmd, Displayable displayable) {
			if (cmd == okCommand) {
				save();
			}
			else if (cmd == cancelCommand) {
				dismiss(Dialog.ID_CANCEL);
			}
		}

		/**
		 * Writes every field back into settings before dismissing, so the listener sees the
		 * updated entry. An unparseable sequence keeps the old value.
		 */
		private void save() {
			settings.setUserName(userNameField.getString());
			settings.setSystemName(systemNameField.getString());
			settings.setPassword(passwordField.getString());
			setSeed(settings, seedField.getString());
			try {
				setSequence(settings, Integer.parseInt(sequenceField.getString()));
			} catch (NumberFormatException e) {
				/* ignore */
			}
			setHashType(settings, hashTypeGroup.getSelectedIndex());
			dismiss(Dialog.ID_OK);
		}
	}
}
