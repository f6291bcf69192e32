package mellanor;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.ConferenceData;
import com.google.api.services.calendar.model.ConferenceSolutionKey;
import com.google.api.services.calendar.model.CreateConferenceRequest;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventAttachment;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CalendarEventWrapper {
	public String calendarId;
	public final Event event;
	final Event originalEvent;
	Event savedEvent;
	public boolean modified;
	boolean differsFromOriginal;
	public boolean selected;
	public boolean pending;
	public boolean ignored;
	public boolean locked;
	boolean flagged;
	boolean skipped;
	int priority;
	int priorityStep;
	int position;
	int rowIndex;
	int columnIndex;
	int groupIndex;
	boolean selectedFlag;
	Boolean checked;
	Boolean allDay;
	DateTime dateValue;
	String startLabel;
	String endLabel;
	int startRow;
	int endRow;
	String note;
	boolean exported;

	CalendarEventWrapper(String calendarId, Event event, Boolean allDay) {
		this.selected = false;
		this.flagged = false;
		this.skipped = false;
		this.priorityStep = 1;
		this.locked = false;
		this.rowIndex = 0;
		this.columnIndex = 0;
		this.groupIndex = 0;
		this.calendarId = calendarId;
		this.event = event;
		this.allDay = allDay;
		this.pending = false;
		this.ignored = false;
		this.note = "";
		this.originalEvent = event.clone();
		this.savedEvent = event.clone();
		this.modified = false;
		this.differsFromOriginal = false;

		String label;
		Event cal2;

		if (event.getStart().getDateTime() != null) {
			cal2 = event.clone();
			cal2 = CalendarEventWrapper.withDefaultTimeZone(cal2);
			label = CalendarRegistry.dateTimeFormat.format(cal2.getStart().getDateTime().getValue());
		} else {
			label = CalendarRegistry.dateFormat.format(event.getStart().getDate().getValue());
		}

		this.startLabel = label;

		if (event.getEnd().getDateTime() != null) {
			cal2 = event.clone();
			cal2 = CalendarEventWrapper.withDefaultTimeZone(cal2);
			label = CalendarRegistry.dateTimeFormat.format(cal2.getEnd().getDateTime().getValue());
		} else {
			// all-day end dates are exclusive, show the last day instead
			Calendar cal;
			(cal = Calendar.getInstance()).setTime(new Date(event.getEnd().getDate().getValue()));
			cal.add('\u0005', -1);
			label = CalendarRegistry.dateFormat.format(cal.getTime());
		}

		this.endLabel = label;
	}

	public final void setConferenceData(ConferenceData cd) {
		this.event.setConferenceData(cd);
		this.updateChangeFlags();
	}

	public final String formatStart() {
		return this.event.getStart().getDate() != null ? this.event.getStart().getDate().toString() : this.event.getStart()
				.getDateTime().toString();
	}

	private String guestsCanModifyText() {
		String guestsCanModifyText = "";
		if (this.event.getGuestsCanModify() != null) {
			guestsCanModifyText = this.event.getGuestsCanModify().toString();
		}

		return guestsCanModifyText;
	}

	public final String recurrenceText() {
		return this.event.getRecurrence() != null ? this.event.getRecurrence().toString() : "";
	}

	public final void setFlagged(Boolean flag) {
		this.flagged = flag;
	}

	public final void setChecked(boolean c) {
		this.checked = c;
	}

	public final void setPriority(Integer p) {
		this.priority = p;
	}

	public final void setPosition(Integer p) {
		this.position = p;
	}

	public final void setSelected(boolean s) {
		if (this.locked) {
			;
		} else {
			this.selected = s;
			this.modified = false;
			if (!s) {
				this.modified = !this.event.equals(this.savedEvent);
			}

		}
	}

	public final void updateChangeFlags() {
		this.modified = !this.event.equals(this.savedEvent);
		this.differsFromOriginal = !this.event.equals(this.originalEvent);
	}

	public final void setSummary(String s) {
		this.event.setSummary(s);
		this.updateChangeFlags();
	}

	public final void replaceInSummary(String search, String replace, boolean caseSensitive, boolean wholeWord,
			boolean regex) {
		String summary = this.event.getSummary() != null ? this.event.getSummary() : "";
		String find = search;
		if (!regex) {
			find = Pattern.quote(search);
			replace = Matcher.quoteReplacement(replace);
		}
		String p1 = find;
		if (!caseSensitive) {
			p1 = "(?i)" + find;
		}

		String pattern = p1;
		if (wholeWord) {
			pattern = "\\b" + p1 + "\\b";
		}
		
		this.setSummary(summary.replaceAll(pattern, replace));
	}

	public final void replaceInDescription(String search, String replace, boolean caseSensitive, boolean wholeWord,
			boolean regex) {
		String description = this.event.getDescription() != null ? this.event.getDescription() : "";
		String find = search;
		if (!regex) {
			find = Pattern.quote(search);
			replace = Matcher.quoteReplacement(replace);
		}
		String p1 = find;
		if (!caseSensitive) {
			p1 = "(?i)" + find;
		}

		String pattern = p1;
		if (wholeWord) {
			pattern = "\\b" + p1 + "\\b";
		}
		
		this.setDescription(description.replaceAll(pattern, replace));
	}

	public final void replaceInLocation(String search, String replace, boolean caseSensitive, boolean wholeWord,
			boolean regex) {
		String location = this.event.getLocation() != null ? this.event.getLocation() : "";
		String find = search;
		if (!regex) {
			find = Pattern.quote(search);
			replace = Matcher.quoteReplacement(replace);
		}
		String p1 = find;
		if (!caseSensitive) {
			p1 = "(?i)" + find;
		}

		String pattern = p1;
		if (wholeWord) {
			pattern = "\\b" + p1 + "\\b";
		}
		
		this.setLocation(location.replaceAll(pattern, replace));
	}

	
	public final void setTransparency(String t) {
		if (this.originalEvent.getTransparency() == null) {
			if (t.equals("opaque")) {
				this.event.setTransparency((String) null);
			} else {
				this.event.setTransparency(t);
			}
		} else {
			this.event.setTransparency(t);
		}

		this.updateChangeFlags();
	}

	public final void setColorId(String c) {
		this.event.setColorId(c);
		this.updateChangeFlags();
	}

	public final void setDescription(String d) {
		if (this.originalEvent.getDescription() == null) {
			if (!d.equals("")) {
				this.event.setDescription(d);
			} else {
				this.event.setDescription((String) null);
			}
		} else {
			this.event.setDescription(d);
		}

		this.updateChangeFlags();
	}

	public final void setLocation(String l) {
		if (this.originalEvent.getLocation() == null) {
			if (!l.equals("")) {
				this.event.setLocation(l);
			} else {
				this.event.setLocation((String) null);
			}
		} else {
			this.event.setLocation(l);
		}

		this.updateChangeFlags();
	}

	public final void attachDriveFiles() throws IOException {
		String search = "";
		String location = this.event.getLocation();
		String description = this.event.getDescription();

		String O;
		String C;
		String insert;
		boolean afterCreating;
		Preferences prefs = MellaNor.getPreferences();
		O = prefs.get("tagString", "<>").substring(0, 1);
		C = prefs.get("tagString", "<>").substring(1, 2);
		insert = prefs.get("tagReplacement", "<+>");
		afterCreating = prefs.getBoolean("replaceTag", true);
		String find = "";
		Pattern pattern = Pattern.compile("\\" + O + "(.*?)\\" + C);
		Matcher matcher;
		if (location != null && location.length() > 0 && (matcher = pattern.matcher(location)).find()) {
			search = matcher.group(1);
			find = "location";
		}

		if (search.length() == 0 && description != null && description.length() > 0 && (matcher = pattern.matcher(description)).find()) {
			search = matcher.group(1);
			find = "description";
		}

		if (search.length() == 0) {
			return;
		}

		ArrayList<String> filesToSearch = new ArrayList<String>();

		// expand numeric ("A-B-1-5", "X01-05") or alphabetic ("Xa-d") ranges into single file names
		String[] x;
		if ((x = search.split("-")).length > 3) {
			String prefix = x[0] + "-" + x[1] + "-";

			for (int s = Integer.parseInt(x[2]); s < Integer.parseInt(x[3]) + 1; ++s) {
				filesToSearch.add(prefix + String.format("%0" + x[2].length() + "d", s));
			}
		} else {
			int s1;
			if (x.length == 2) {
				NumberFormat nf = NumberFormat.getInstance();
				ParsePosition pp = new ParsePosition(0);
				nf.parse(x[1], pp);
				if (x[1].length() == pp.getIndex()) {
					String prefix = x[0].substring(0, x[0].length() - x[1].length());
					s1 = Integer.parseInt(x[0].substring(x[0].length() - x[1].length()));

					for (int n = s1; n < Integer.parseInt(x[1]) + 1; ++n) {
						filesToSearch.add(prefix + String.format("%0" + x[1].length() + "d", n));
					}
				} else {
					String prefix = x[0].substring(0, x[0].length() - x[1].length());
					String i = x[0].substring(x[0].length() - x[1].length());

					while (i.length() == x[1].length() && i.compareTo(x[1]) < 0) {
						filesToSearch.add(prefix + i);
						i = CalendarEventWrapper.nextSuffix(i);
					}

					filesToSearch.add(prefix + x[1]);
				}
			} else {
				filesToSearch.add(search);
			}
		}

		List<EventAttachment> driveAttachments;
		if ((driveAttachments = this.event.getAttachments()) == null) {
			driveAttachments = new ArrayList<EventAttachment>();
		}

		for (String k : filesToSearch) {
			String q = null;
			FileList fileList;
			do {
				// quotes and backslashes must be escaped inside a Drive query literal
				String name = k.replace("\\", "\\\\").replace("'", "\\'");
				Iterator<File> files;
				if ((files = (fileList = CalendarRegistry.driveService.files().list().set("maxResults", 1).setQ("name contains '" + name + "'").setSpaces("drive").setPageToken(q).setFields("nextPageToken, files(id, name, mimeType, webViewLink)").execute()).getFiles().iterator()).hasNext()) {
					File f = files.next();
					String fileURL = f.getWebViewLink();
					String ID = f.getId();
					String type = f.getMimeType();
					String dfTitle = f.getName();
					driveAttachments.add((new EventAttachment()).setFileId(ID)
							.setFileUrl(fileURL).setMimeType(type).setTitle(dfTitle));
					this.event.setAttachments(driveAttachments);
					this.updateChangeFlags();
				}

				q = fileList.getNextPageToken();
			} while (q != null);
		}

		if (afterCreating && !driveAttachments.isEmpty()) {
			String replacement = "";
			String count = Integer.toString(driveAttachments.size());
			if (insert.length() > 0) {
				// the attachment count goes before the closing character of the replacement
				replacement = new StringBuilder(insert).insert(insert.length() - 1, count).toString();
			}

			String element;
			switch (find) {
			case "location":
				element = location.replace(O + search + C, replacement);
				this.event.setLocation(element);
				return;
			case "description":
				element = description.replace(O + search + C, replacement);
				this.event.setDescription(element);
				break;
			default:
				break;
			}
		}
	}

	final void setMeetLink(String link) {
		ConferenceData conferenceData = new ConferenceData();
		if (link.length() > 0 && !link.contains("https:")) {
			ConferenceSolutionKey mc = (new ConferenceSolutionKey()).setType("hangoutsMeet");
			CreateConferenceRequest crrequest = (new CreateConferenceRequest())
					.setConferenceSolutionKey(mc).setRequestId(link);
			conferenceData.setCreateRequest(crrequest);
			this.event.setConferenceData(conferenceData);
			this.event.setHangoutLink(link);
		} else if (link.length() == 0) {
			this.event.setConferenceData((ConferenceData) null);
			this.event.setHangoutLink((String) null);
		}

		this.updateChangeFlags();
	}

	final String getRecurrenceRule() {
		if (this.event.getRecurrence() == null) {
			return "";
		}

		for (String s : this.event.getRecurrence()) {
			if (s.contains("RRULE")) {
				return s.substring(6);
			}
		}

		return "";
	}

	private String getOriginalRecurrenceRule() {
		if (this.originalEvent.getRecurrence() == null) {
			return "";
		}

		for (String s : this.originalEvent.getRecurrence()) {
			if (s.contains("RRULE")) {
				return s.substring(6);
			}
		}

		return "";
	}

	final void setRecurrenceRule(String rule) {
		ArrayList<String> rules = new ArrayList<String>();
		if (this.event.getRecurringEventId() != null) {
			;
		} else if (this.getOriginalRecurrenceRule() == null ? rule == null : this.getOriginalRecurrenceRule().equals(rule)) {
			this.event.setRecurrence(this.originalEvent.getRecurrence());
			this.event.setSequence(this.savedEvent.getSequence());
			this.updateChangeFlags();
		} else {
			if (rule.length() == 0) {
				rules = null;
			} else if (this.event.getRecurrence() != null && this.event.getRecurrence().size() != 0) {
				for (String s : this.event.getRecurrence()) {
					if (s.contains("RRULE")) {
						rules.add("RRULE:" + rule);
					} else {
						rules.add(s);
					}
				}
			} else {
				rules.add("RRULE:" + rule);
			}

			this.event.setRecurrence(rules);
			this.event.setSequence(this.savedEvent.getSequence() + 1);
			this.updateChangeFlags();
		}
	}

	@Override
	public final boolean equals(Object obj) {
		byte findDuplicates = 0;
		if (obj == null) {
			;
		} else if (obj.getClass() != this.getClass()) {
			;
		} else {
			CalendarEventWrapper c = (CalendarEventWrapper) obj;
			String summary1 = this.event.getSummary();
			String summary2 = c.event.getSummary();
			String description1 = this.event.getDescription();
			String description2 = c.event.getDescription();
			String location1 = this.event.getLocation();
			String location2 = c.event.getLocation();
			String start1 = this.formatStart();
			String start2 = c.formatStart();
			String guestsCanModify1 = this.guestsCanModifyText();
			String guestsCanModify2 = c.guestsCanModifyText();
			String recurrence1 = this.recurrenceText();
			String recurrence2 = c.recurrenceText();
			String transparency1 = this.event.getTransparency();
			String transparency2 = c.event.getTransparency();
			String visibility1 = this.event.getVisibility();
			String visibility2 = c.event.getVisibility();
			String calendarId1 = this.calendarId;
			String calendarId2 = c.calendarId;
			String masterString1 = "";
			String masterString2 = "";
			Preferences prefs;
			if ((prefs = MellaNor.getPreferences()).getBoolean("dupeMatchTitle", true)) {
				masterString1 = masterString1 + summary1;
				masterString2 = masterString2 + summary2;
			}

			if (prefs.getBoolean("dupeMatchDescription", true)) {
				masterString1 = masterString1 + description1;
				masterString2 = masterString2 + description2;
			}

			if (prefs.getBoolean("dupeMatchLocation", true)) {
				masterString1 = masterString1 + location1;
				masterString2 = masterString2 + location2;
			}

			if (prefs.getBoolean("dupeMatchStart", true)) {
				masterString1 = masterString1 + start1;
				masterString2 = masterString2 + start2;
			}

			if (prefs.getBoolean("dupeMatchGCM", true)) {
				masterString1 = masterString1 + guestsCanModify1;
				masterString2 = masterString2 + guestsCanModify2;
			}

			if (prefs.getBoolean("dupeMatchRepeatRule", true)) {
				masterString1 = masterString1 + recurrence1;
				masterString2 = masterString2 + recurrence2;
			}

			if (prefs.getBoolean("dupeMatchBusy", true)) {
				masterString1 = masterString1 + transparency1;
				masterString2 = masterString2 + transparency2;
			}

			if (prefs.getBoolean("dupeMatchPrivate", true)) {
				masterString1 = masterString1 + visibility1;
				masterString2 = masterString2 + visibility2;
			}

			if (prefs.getBoolean("dupeMatchCalendar", true)) {
				masterString1 = masterString1 + calendarId1;
				masterString2 = masterString2 + calendarId2;
			}

			findDuplicates = (byte) (Objects.equals(masterString1, masterString2) ? 1 : 0);
		}

		return findDuplicates != 0;
	}

	@Override
	public final int hashCode() {
		Preferences prefs = MellaNor.getPreferences();
		int hash = 3;
		int hash1;
		if (prefs.getBoolean("dupeMatchTitle", true) && this.event.getSummary() != null) {
			hash = 21 + (hash1 = this.event.getSummary().hashCode());
		}

		hash1 = hash;
		if (prefs.getBoolean("dupeMatchDescription", true) && this.event.getDescription() != null) {
			hash1 = 7 * hash + this.event.getDescription().hashCode();
		}

		hash = hash1;
		if (prefs.getBoolean("dupeMatchLocation", true) && this.event.getLocation() != null) {
			hash = 7 * hash1 + this.event.getLocation().hashCode();
		}

		int hash2 = hash;
		if (prefs.getBoolean("dupeMatchStart", true) && this.event.getStart().getDate() != null) {
			hash2 = 7 * hash + this.event.getStart().getDate().toString().hashCode();
		}

		hash = hash2;
		if (prefs.getBoolean("dupeMatchStart", true) && this.event.getStart().getDateTime() != null) {
			hash = 7 * hash2 + this.event.getStart().getDateTime().toString().hashCode();
		}

		hash1 = hash;
		if (prefs.getBoolean("dupeMatchGCM", true) && this.event.getGuestsCanModify() != null) {
			hash1 = 7 * hash + this.event.getGuestsCanModify().hashCode();
		}

		hash2 = hash1;
		if (prefs.getBoolean("dupeMatchRepeatRule", true) && this.event.getRecurrence() != null) {
			hash2 = 7 * hash1 + this.event.getRecurrence().hashCode();
		}

		hash = hash2;
		if (prefs.getBoolean("dupeMatchBusy", true) && this.event.getTransparency() != null) {
			hash = 7 * hash2 + this.event.getTransparency().hashCode();
		}

		hash1 = hash;
		if (prefs.getBoolean("dupeMatchPrivate", true) && this.event.getVisibility() != null) {
			hash1 = 7 * hash + this.event.getVisibility().hashCode();
		}

		hash2 = hash1;
		if (prefs.getBoolean("dupeMatchCalendar", true)) {
			hash2 = hash1;
			if (this.calendarId != null) {
				hash2 = 7 * hash1 + this.calendarId.hashCode();
			}
		}

		return hash2;
	}

	// alphabetic successor: "a" -> "b", "z" -> "aa", "az" -> "ba"
	private static String nextSuffix(String i) {
		String value = i;
		int i1 = i.length();
		if (value.charAt(i1 - 1) == 'z') {
			return i1 > 1 ? CalendarEventWrapper.nextSuffix(value.substring(0, i1 - 1)) + "a" : "aa";
		} else {
			char c = value.charAt(i1 - 1);
			char next = (char) (c + 1);
			return value.substring(0, i1 - 1) + next;
		}
	}

	private static Event withDefaultTimeZone(Event event) {
		Event result = event;
		DateTime sd = event.getStart().getDateTime();
		DateTime ed = result.getEnd().getDateTime();
		Date start = new Date(sd.getValue());
		Date end = new Date(ed.getValue());
		DateTime newStart = new DateTime(start, TimeZone.getDefault());
		DateTime newEnd = new DateTime(end, TimeZone.getDefault());
		result = result.setStart((new EventDateTime()).setDateTime(newStart).setTimeZone(
				TimeZone.getDefault().getID()));
		result = result.setEnd((new EventDateTime()).setDateTime(newEnd).setTimeZone(
				TimeZone.getDefault().getID()));
		return result;
	}
}
