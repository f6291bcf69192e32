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
	public boolean markedForCopy;
	public boolean markedForMove;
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
	String targetCalendarId;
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
		this.markedForCopy = false;
		this.markedForMove = false;
		this.targetCalendarId = "";
		this.originalEvent = event.clone();
		this.savedEvent = event.clone();
		this.modified = false;
		this.differsFromOriginal = false;

		String label;
		Event zoned;

		if (event.getStart().getDateTime() != null) {
			zoned = CalendarEventWrapper.withDefaultTimeZone(event.clone());
			label = CalendarRegistry.dateTimeFormat.format(zoned.getStart().getDateTime().getValue());
		} else {
			label = CalendarRegistry.dateFormat.format(event.getStart().getDate().getValue());
		}

		this.startLabel = label;

		if (event.getEnd().getDateTime() != null) {
			zoned = CalendarEventWrapper.withDefaultTimeZone(event.clone());
			label = CalendarRegistry.dateTimeFormat.format(zoned.getEnd().getDateTime().getValue());
		} else {
			// all-day end dates are exclusive, show the last day instead
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(event.getEnd().getDate().getValue()));
			cal.add(Calendar.DATE, -1);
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
		if (!this.locked) {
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
		String pattern = search;
		if (!regex) {
			pattern = Pattern.quote(search);
			replace = Matcher.quoteReplacement(replace);
		}
		if (!caseSensitive) {
			pattern = "(?i)" + pattern;
		}

		if (wholeWord) {
			pattern = "\\b" + pattern + "\\b";
		}
		
		this.setSummary(summary.replaceAll(pattern, replace));
	}

	public final void replaceInDescription(String search, String replace, boolean caseSensitive, boolean wholeWord,
			boolean regex) {
		String description = this.event.getDescription() != null ? this.event.getDescription() : "";
		String pattern = search;
		if (!regex) {
			pattern = Pattern.quote(search);
			replace = Matcher.quoteReplacement(replace);
		}
		if (!caseSensitive) {
			pattern = "(?i)" + pattern;
		}

		if (wholeWord) {
			pattern = "\\b" + pattern + "\\b";
		}
		
		this.setDescription(description.replaceAll(pattern, replace));
	}

	public final void replaceInLocation(String search, String replace, boolean caseSensitive, boolean wholeWord,
			boolean regex) {
		String location = this.event.getLocation() != null ? this.event.getLocation() : "";
		String pattern = search;
		if (!regex) {
			pattern = Pattern.quote(search);
			replace = Matcher.quoteReplacement(replace);
		}
		if (!caseSensitive) {
			pattern = "(?i)" + pattern;
		}

		if (wholeWord) {
			pattern = "\\b" + pattern + "\\b";
		}
		
		this.setLocation(location.replaceAll(pattern, replace));
	}

	
	public final void setTransparency(String t) {
		if (this.originalEvent.getTransparency() == null) {
			if (t.equals("opaque")) {
				this.event.setTransparency(null);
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
				this.event.setDescription(null);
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
				this.event.setLocation(null);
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

		String open;
		String close;
		String tagReplacement;
		boolean replaceTag;
		Preferences prefs = MellaNor.getPreferences();
		open = prefs.get("tagString", "<>").substring(0, 1);
		close = prefs.get("tagString", "<>").substring(1, 2);
		tagReplacement = prefs.get("tagReplacement", "<+>");
		replaceTag = prefs.getBoolean("replaceTag", true);
		String tagField = "";
		Pattern pattern = Pattern.compile("\\" + open + "(.*?)\\" + close);
		Matcher matcher;
		if (location != null && location.length() > 0 && (matcher = pattern.matcher(location)).find()) {
			search = matcher.group(1);
			tagField = "location";
		}

		if (search.length() == 0 && description != null && description.length() > 0 && (matcher = pattern.matcher(description)).find()) {
			search = matcher.group(1);
			tagField = "description";
		}

		if (search.length() == 0) {
			return;
		}

		ArrayList<String> filesToSearch = new ArrayList<String>();

		// expand numeric ("A-B-1-5", "X01-05") or alphabetic ("Xa-d") ranges into single file names
		String[] parts;
		if ((parts = search.split("-")).length > 3) {
			String prefix = parts[0] + "-" + parts[1] + "-";

			for (int s = Integer.parseInt(parts[2]); s < Integer.parseInt(parts[3]) + 1; ++s) {
				filesToSearch.add(prefix + String.format("%0" + parts[2].length() + "d", s));
			}
		} else {
			int first;
			if (parts.length == 2) {
				NumberFormat nf = NumberFormat.getInstance();
				ParsePosition pp = new ParsePosition(0);
				nf.parse(parts[1], pp);
				if (parts[1].length() == pp.getIndex()) {
					String prefix = parts[0].substring(0, parts[0].length() - parts[1].length());
					first = Integer.parseInt(parts[0].substring(parts[0].length() - parts[1].length()));

					for (int n = first; n < Integer.parseInt(parts[1]) + 1; ++n) {
						filesToSearch.add(prefix + String.format("%0" + parts[1].length() + "d", n));
					}
				} else {
					String prefix = parts[0].substring(0, parts[0].length() - parts[1].length());
					String suffix = parts[0].substring(parts[0].length() - parts[1].length());

					while (suffix.length() == parts[1].length() && suffix.compareTo(parts[1]) < 0) {
						filesToSearch.add(prefix + suffix);
						suffix = CalendarEventWrapper.nextSuffix(suffix);
					}

					filesToSearch.add(prefix + parts[1]);
				}
			} else {
				filesToSearch.add(search);
			}
		}

		List<EventAttachment> driveAttachments;
		if ((driveAttachments = this.event.getAttachments()) == null) {
			driveAttachments = new ArrayList<EventAttachment>();
		}

		for (String fileName : filesToSearch) {
			String pageToken = null;
			FileList fileList;
			do {
				// quotes and backslashes must be escaped inside a Drive query literal
				String name = fileName.replace("\\", "\\\\").replace("'", "\\'");
				Iterator<File> files;
				if ((files = (fileList = CalendarRegistry.driveService.files().list().set("maxResults", 1).setQ("name contains '" + name + "'").setSpaces("drive").setPageToken(pageToken).setFields("nextPageToken, files(id, name, mimeType, webViewLink)").execute()).getFiles().iterator()).hasNext()) {
					File f = files.next();
					String fileURL = f.getWebViewLink();
					String id = f.getId();
					String type = f.getMimeType();
					String title = f.getName();
					driveAttachments.add((new EventAttachment()).setFileId(id)
							.setFileUrl(fileURL).setMimeType(type).setTitle(title));
					this.event.setAttachments(driveAttachments);
					this.updateChangeFlags();
				}

				pageToken = fileList.getNextPageToken();
			} while (pageToken != null);
		}

		if (replaceTag && !driveAttachments.isEmpty()) {
			String replacement = "";
			String count = Integer.toString(driveAttachments.size());
			if (tagReplacement.length() > 0) {
				// the attachment count goes before the closing character of the replacement
				replacement = new StringBuilder(tagReplacement).insert(tagReplacement.length() - 1, count).toString();
			}

			String replaced;
			switch (tagField) {
			case "location":
				replaced = location.replace(open + search + close, replacement);
				this.event.setLocation(replaced);
				return;
			case "description":
				replaced = description.replace(open + search + close, replacement);
				this.event.setDescription(replaced);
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
			this.event.setConferenceData(null);
			this.event.setHangoutLink(null);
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
		boolean same = false;
		if (obj != null && obj.getClass() == this.getClass()) {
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

			same = Objects.equals(masterString1, masterString2);
		}

		return same;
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
	private static String nextSuffix(String suffix) {
		int length = suffix.length();
		if (suffix.charAt(length - 1) == 'z') {
			return length > 1 ? CalendarEventWrapper.nextSuffix(suffix.substring(0, length - 1)) + "a" : "aa";
		} else {
			char next = (char) (suffix.charAt(length - 1) + 1);
			return suffix.substring(0, length - 1) + next;
		}
	}

	private static Event withDefaultTimeZone(Event event) {
		Date start = new Date(event.getStart().getDateTime().getValue());
		Date end = new Date(event.getEnd().getDateTime().getValue());
		DateTime newStart = new DateTime(start, TimeZone.getDefault());
		DateTime newEnd = new DateTime(end, TimeZone.getDefault());
		event.setStart((new EventDateTime()).setDateTime(newStart).setTimeZone(
				TimeZone.getDefault().getID()));
		return event.setEnd((new EventDateTime()).setDateTime(newEnd).setTimeZone(
				TimeZone.getDefault().getID()));
	}
}
