/*
 * Binds the pairing list, where each group map is a pairing and each child map is a row under it.
 * getGroupView and getChildView fill new or recycled views from those maps, and most checks set
 * visibility in both directions because views are reused. Per-pairing flags persist in the default
 * shared preferences string "flags23", which flagIcon reads and cycles. The click listeners
 * created here hold the adapter and reach the activity through its activity field. The swap
 * comment icon leads to showComment, whose dialog wires phone, text and email buttons.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class PairingListAdapter extends SimpleExpandableListAdapter {
    List groupData;

    /**
     * One List of child maps per group, read as childData.get(groupPosition).get(childPosition).
     */
    private List childData;
    /**
     * groupFrom[i] is the map key whose value goes into the TextView with id groupTo[i]; childFrom
     * and childTo pair up the same way.
     */
    private String[] groupFrom;
    private int[] groupTo;
    private String[] childFrom;
    private int[] childTo;
    private PairingListActivity host;

    /**
     * Source of preferences, resources, icons and layout flags for this adapter and for every
     * listener it creates.
     */
    final PairingListActivity activity;

    /**
     * super receives the same data and layouts, but references are also kept here because the
     * overridden view methods read groupData, childData and the from/to arrays directly.
     */
    public PairingListAdapter(PairingListActivity activity, Context context,
            List groupData, int expandedGroupLayout,
            String[] groupFrom, int[] groupTo, List childData,
            int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        this.activity = activity;

        // The context must itself be a PairingListActivity, or this cast throws
        // ClassCastException.
        this.host = (PairingListActivity)context;
        this.groupData = groupData;
        this.groupFrom = groupFrom;
        this.groupTo = groupTo;
        this.childData = childData;
        this.childFrom = childFrom;
        this.childTo = childTo;
    }
    /**
     * Returns the icon for a pairing's flag and, when updateFlag is set, advances the flag first.
     * "flags23" holds entries as "|KEY=VALUE|KEY2=VALUE2|" and starts as "|". Values 3 (yellow,
     * the default), 0 (clear), 1 (red) and 2 (green) map to icons. Without updateFlag nothing is
     * saved, even for a new key.
     */
    final Drawable flagIcon(String key, boolean updateFlag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String savedFlags = prefs.getString("flags23", "|");

        boolean changed = false;

        String flag = null;
        // Searching with the leading "|" and the trailing "=" keeps key "AB" from matching "XAB="
        // or "ABC=".
        int marker = savedFlags.indexOf("|"+key+"=");
        int marker2 = -1;
        if (marker != -1) {
            // The next "|" after the entry start ends its value. For example, "|ABC=1|" with key
            // ABC gives marker 0, marker2 6, and value substring(5, 6), which is "1".
            marker2 = savedFlags.indexOf("|", marker+1);
            if (marker2 != -1) {
                flag = savedFlags.substring(marker+key.length()+2, marker2);
            }
        }

        String newFlags = savedFlags;

        // An absent key, or one with no closing "|", defaults to 3 and is appended; this relies on
        // the stored string ending in "|".
        if (flag == null) {
            flag = "3";
            newFlags = savedFlags+key+"=3|";
            // changed only becomes true when the caller asked for an update.
            changed = updateFlag;
        }

        if (updateFlag) {
            changed = true;
            // Cycle order on each tap: 3 or 0 goes to red 1, 1 goes to green 2, and 2 goes to
            // clear 0. Any other value becomes null, which removes the entry.
            if (flag.equals("0")
             || flag.equals("3")) {
                flag = "1";
            } else if (flag.equals("1")) {
                flag = "2";
            } else if (flag.equals("2")) {
                flag = "0";
            } else {
                flag = null;
            }

            // An existing entry is rewritten in place. Removal keeps the "|" at marker2, so
            // separators stay single: "|A=x|B=1|" becomes "|B=1|".
            if (marker2 != -1) {
                if (flag != null) {
                    newFlags = newFlags.substring(0, marker+key.length()+2) + flag + newFlags.substring(marker2);
                } else {
                    newFlags = newFlags.substring(0, marker) + newFlags.substring(marker2);
                }
            } else {
                // A freshly appended entry swaps its trailing "3|" for the new value, so on a
                // first tap "|" becomes "|ABC=3|" and then "|ABC=1|".
                if (newFlags.endsWith("|"+key+"=3|")) {
                    newFlags = newFlags.substring(0, newFlags.length()-2) + flag + "|";
                }
            }
        }

        // Writes only when an update was requested and the string actually differs.
        if (changed && !newFlags.equals(savedFlags)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("flags23", newFlags);
            editor.commit();
        }

        // Any non-null value other than 0 to 3 gets the delete icon.
        if (flag.equals("3"))
            return activity.resources.getDrawable(R.drawable.button_flag_yellow);
        else if (flag.equals("0"))
            return activity.resources.getDrawable(R.drawable.button_flag_clear);
        else if (flag.equals("1"))
            return activity.resources.getDrawable(R.drawable.button_flag_red);
        else if (flag.equals("2"))
            return activity.resources.getDrawable(R.drawable.button_flag_green);
        else
            return activity.resources.getDrawable(R.drawable.button_flag_delete);
    }
    /**
     * Fills one child row from its map. Rows with OVRNGT are layovers, rows with COMMENT or
     * COMMENT2 are notes, and the rest are flights with an optional flight status button. PAST
     * dims the text to alpha 0xa0.
     */
    private void bindChildRow(View view, Map child, String[] childFrom, int[] childTo,
            int groupPos, int childPos) {
        int layover = child.get("OVRNGT") != null ? 1 : 0;

        int nChildTo = childTo.length;

        int past = child.get("PAST") != null? 1 : 0;

        for (int i = 0; i < nChildTo; i++) {
            TextView v = (TextView) view.findViewById(childTo[i]);
            String val = (String) child.get(childFrom[i]);
            // A missing map value blanks the TextView, so a reused view shows no stale text.
            if (v != null) {
                if (val != null) {
                    v.setText(val);
                } else {
                    v.setText("");
                }
            }

            // Layover rows hide the text4 and text6 fields and skip the special formatting below.
            if (layover != 0) {
                if (childTo[i] == R.id.main_child_text4
                ||  childTo[i] == R.id.main_child_text6) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                    v.setTextColor(past != 0 ? 0xa0ffffff : 0xffffffff);
                }
            } else if (childTo[i] == R.id.main_child_text5
                    && val != null
                    && val.startsWith("{{")
                    && val.endsWith("}}")) {
                // A text5 value wrapped as "{{X}}" shows as "X" in opaque red; for example,
                // "{{AB}}" becomes "AB".
                v.setText(val.substring(2,val.length()-2));
                v.setVisibility(View.VISIBLE);
                v.setTextColor(0xffff0000);
            } else if (childTo[i] == R.id.main_child_text6
                    && val != null
                    && val.startsWith("DH:")) {
                // A text6 value "DH:X" shows as "X" in yellow.
                v.setText(val.substring(3));
                v.setVisibility(View.VISIBLE);
                v.setTextColor(0xffffff00);
            } else {
                v.setVisibility(View.VISIBLE);
                v.setTextColor(past != 0 ? 0xa0ffffff : 0xffffffff);
            }

            // The text7 handling runs after the color branches above and overrides the visibility
            // they set.
            if (childTo[i] == R.id.main_child_text7) {
                String meals = val;
                String mealsDesc = null;

                if (meals == null
                        || meals.length() == 0) {
                    v.setVisibility(View.GONE);
                    ImageButton burgerButton = (ImageButton) view.findViewById(R.id.meal_button);
                    burgerButton.setVisibility(View.GONE);
                } else {
                    // Meals come as "summary|detail", split at the first "|". The summary goes
                    // through Utils.describeMeals, and the meal button appears only when a
                    // non-empty detail follows.
                    int altMarker = meals.indexOf('|');
                    if (altMarker != -1) {
                        mealsDesc = meals.substring(0, altMarker);
                        meals = meals.substring(altMarker+1);
                    } else {
                        mealsDesc = meals;
                        meals = null;
                    }

                    v.setVisibility(View.VISIBLE);
                    v.setText("\uD83C\uDF74 "+Utils.describeMeals(mealsDesc));

                    if (meals != null
                            && meals.length() > 0) {
                        ImageButton burgerButton = (ImageButton) view.findViewById(R.id.meal_button);
                        burgerButton.setVisibility(View.VISIBLE);
                        // Not focusable, so the button does not take focus from the list row and
                        // row clicks still reach the list.
                        burgerButton.setFocusable(false);
                        burgerButton.setOnClickListener(new MealClickListener(this, mealsDesc, meals));
                    } else {
                        ImageButton burgerButton = (ImageButton) view.findViewById(R.id.meal_button);
                        burgerButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Layover rows get the overnight icon and the layover background, and never offer flight
        // status.
        if (layover != 0) {
            ImageView img = (ImageView) view.findViewById(R.id.main_child_image);
            if (img != null) {
                img.setImageDrawable(activity.overnightIcon);
            }
            view.setBackgroundResource(R.color.child_row_layover_color);

            ImageButton flStButton = (ImageButton) view.findViewById(R.id.flight_status_button);
            flStButton.setVisibility(View.GONE);
        } else if ((child.get("COMMENT") != null)
                    || (child.get("COMMENT2") != null)) {
            // Note rows show the notes icon and no flight status button.
            ImageView img = (ImageView) view.findViewById(R.id.main_child_image);
            if (img != null) {
                img.setImageResource(R.drawable.notes_icon);
            }
            view.setBackgroundResource(activity.useDefaultLayout ? R.color.child_row_color : R.color.child_row_color_ot);

            ImageButton flStButton = (ImageButton) view.findViewById(R.id.flight_status_button);
            flStButton.setVisibility(View.GONE);
        } else {
            // Flight rows get the deadhead airplane icon when DH is present, and a flight status
            // button only when STATUS is present.
            boolean flStAvailable = child.get("STATUS") != null;

            ImageView img = (ImageView) view.findViewById(R.id.main_child_image);
            if (img != null) {
		if (child.get("DH") != null) {
                    img.setImageDrawable(activity.airplaneDhIcon);
		} else {
                    img.setImageDrawable(activity.airplaneIcon);
		}
            }

            ImageButton flStButton = (ImageButton) view.findViewById(R.id.flight_status_button);
            flStButton.setFocusable(false);
            if (flStAvailable) {
                flStButton.setVisibility(View.VISIBLE);
                String query = (String) child.get("STATUS");

                // The button tag is "STATUS~KCM~vendor~day". A missing part leaves its slot empty
                // but keeps every "~", so there are always four fields.
                query += "~";
                String kcrew = (String) child.get("KCM");
                if (kcrew != null) {
                    query += kcrew;
                }
                query += "~";
                // MAIN6 contributes only when it has the "DH:" prefix, which is stripped.
                String dhVendor = (String) child.get("MAIN6");
                if (dhVendor != null
                        && dhVendor.startsWith("DH:")) {
                    query += dhVendor.substring(3);
                }

                query += "~";
                String svcDay = (String) child.get("MAIN5");
                // The day comes from MAIN5. With "-" at index 4 it is the first four characters,
                // so "ABCD-x" gives "ABCD". With "-" at index 5 it is characters 0–1 and 3–4, so
                // "AB CD-x" gives "ABCD". Otherwise the day is left empty.
                if (svcDay != null
                        && svcDay.length() >= 5
                        && svcDay.charAt(4) == '-') {
                    query += svcDay.substring(0,4);
                } else {
                    svcDay = (String) child.get("MAIN5");
                    if (svcDay != null
                            && svcDay.length() >= 6
                            && svcDay.charAt(5) == '-') {
                        query += svcDay.substring(0,2) + svcDay.substring(3,5);
                    }
                }
                
                flStButton.setTag(query);
                // FlightInfoClickListener receives only the adapter; the query travels in the
                // button tag set above.
                flStButton.setOnClickListener(new FlightInfoClickListener(this));
            } else {
                flStButton.setVisibility(View.GONE);
            }

            view.setBackgroundResource(activity.useDefaultLayout ? R.color.child_row_color : R.color.child_row_color_ot);
        }
    }
    /**
     * Shows a contact dialog for a swap comment. Only strings starting with "!COMMENT|" are
     * handled; anything else, null included, does nothing. The remainder is split into fields by
     * Utils.parseKeyValueList and read by keys such as Rot#, RotDt, ExpDt, By, Cntct, Com, Ph and
     * Eml.
     */
    final void showComment(String comment) {
        if (comment != null
            && comment.startsWith("!COMMENT|")) {

            // 9 is the length of "!COMMENT|", so parsing starts right after the prefix.
            Hashtable items = Utils.parseKeyValueList(comment.substring(9), '|');

            String phone = (String) items.get("Ph");
            String email = (String) items.get("Eml");
            StringBuffer text = new StringBuffer(256);
            text.append("Rot#: ");
            text.append((String) items.get("Rot#"));
            text.append(" ");
            text.append((String) items.get("RotDt"));
            text.append("\n\n");
            if (items.get("ExpDt") != null) {
                text.append("Expires: ");
                text.append((String) items.get("ExpDt"));
                // An expiry time of "0000" is left off, so only the date shows.
                if (items.get("ExpTm") != null
                 && !((String) items.get("ExpTm")).equals("0000")) {
                    text.append(" ");
                    text.append((String) items.get("ExpTm"));
                }
                text.append("\n\n");
            }
            text.append("Crew-member: ");
            text.append((String) items.get("By"));
            text.append("\n\n");
            if (items.get("Cntct") != null) {
                text.append("Contact: ");
                String cntct = (String) items.get("Cntct");
                // Known contact codes become phrases; any other code is shown as stored.
                if ("JPTDNC".equals(cntct)) {
                    cntct = "Just Put Thru - Don't contact";
                } else if ("PE".equals(cntct)) {
                    cntct = "Phone or E-mail";
                } else if ("JPTNC".equals(cntct)) {
                    cntct = "Just Put Thru";
                } else if ("JPTRCF".equals(cntct)) {
                    cntct = "Just Put Thru - See comments";
                }
                text.append(cntct);
                text.append("\n\n");
            }
            if (items.get("Com") != null) {
                text.append("Comment:\n");
                text.append((String) items.get("Com"));
                // Com2 is shown only as a continuation of Com, never on its own.
                if (items.get("Com2") != null) {
                    text.append("\n");
                    text.append((String) items.get("Com2"));
                }
                text.append("\n\n");
            }

            String messageText = text.toString();
            // The same "Re your trip Rot#/RotDt..." text serves as the SMS body and, below, as the
            // email subject.
            String smsMessage = "Re your trip "+(String) items.get("Rot#")+"/"+(String) items.get("RotDt")+"...";

            Context context = activity;
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = factory.inflate(R.layout.swap_comments, (ViewGroup)activity.findViewById(R.id.layout_root));
            TextView txtView = (TextView) layout.findViewById(R.id.swap_text);
            txtView.setText(messageText);
            Button telBut = (Button) layout.findViewById(R.id.swap_telephone);
            Button smsBut = (Button) layout.findViewById(R.id.swap_sms);
            // Without Ph, both the call and text buttons are disabled. With it, each button shows
            // the number and launches its own listener.
            if (phone != null) {
                telBut.setText(phone);
                smsBut.setText(phone);
                telBut.setOnClickListener(new DialClickListener(this, phone));
                smsBut.setOnClickListener(new SmsClickListener2(this, phone, smsMessage));
            } else {
                telBut.setEnabled(false);
                smsBut.setEnabled(false);
            }
            Button emlBut = (Button) layout.findViewById(R.id.swap_email);
            // Without Eml, the email button is disabled.
            if (email != null) {
                emlBut.setText(email);
                String emlSubject = "Re your trip "+(String) items.get("Rot#")+"/"+(String) items.get("RotDt")+"...";
                emlBut.setOnClickListener(new CrewEmailListener(this, email, emlSubject, context));
            } else {
                emlBut.setEnabled(false);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(layout);
            builder.setCancelable(true);
            // Done closes the dialog through DismissDialogListener; setCancelable also lets the
            // back key dismiss it.
            builder.setPositiveButton("Done", new DismissDialogListener(this));
            AlertDialog alert = builder.create();

            alert.show();
        }
    }
    /**
     * Binds a child row, reusing convertView when given. The steps run in order: note bullet,
     * bindChildRow, COMMENT visibility, then divider. Later steps win.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
        View v = null;

        // A reused view keeps whatever the previous row set, which is why each visibility below is
        // set in both directions.
        if (convertView == null) {
            v = newChildView(isLastChild, parent);
        } else {
            v = convertView;
        }

        boolean hasNotes = false;
        Map child = (Map) ((List)childData.get(groupPosition)).get(childPosition);
        // Only the default layout shows the note bullet. The key passed to
        // activity.hasAirportNotes is the first three characters of MAIN2, used when a "-" appears
        // at index 3 or later.
        if (activity.useDefaultLayout) {
            String route = (String)child.get("MAIN2");
            if (route != null
             && route.indexOf('-') >= 3) {
                String portCode = route.substring(0, 3);
                hasNotes = activity.hasAirportNotes(portCode);
            }
        }
        // Set on every bind, visible or gone, since the view may be recycled.
        ImageView noteBullet = (ImageView) v.findViewById(R.id.main_child_note);
        noteBullet.setVisibility(hasNotes ? View.VISIBLE : View.GONE);

        bindChildRow(v, (Map) ((List)childData.get(groupPosition)).get(childPosition),
                childFrom, childTo, groupPosition, childPosition);

        // Runs after bindChildRow, so for COMMENT rows it hides text2 to text7 even where
        // bindChildRow made them visible, the meals line included.
        if (child.get("COMMENT") != null) {
            v.findViewById(R.id.main_child_text2).setVisibility(View.GONE);
            v.findViewById(R.id.main_child_text3).setVisibility(View.GONE);
            v.findViewById(R.id.main_child_text4).setVisibility(View.GONE);
            v.findViewById(R.id.main_child_text5).setVisibility(View.GONE);
            v.findViewById(R.id.main_child_text6).setVisibility(View.GONE);
            v.findViewById(R.id.main_child_text7).setVisibility(View.GONE);
        } else {
            // text7 is left as bindChildRow set it, since its visibility depends on the meal data.
            if (child.get("OVRNGT") != null) {
                v.findViewById(R.id.main_child_text4).setVisibility(View.GONE);
                v.findViewById(R.id.main_child_text6).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.main_child_text4).setVisibility(View.VISIBLE);
                v.findViewById(R.id.main_child_text6).setVisibility(View.VISIBLE);
            }
            v.findViewById(R.id.main_child_text2).setVisibility(View.VISIBLE);
            v.findViewById(R.id.main_child_text3).setVisibility(View.VISIBLE);
            v.findViewById(R.id.main_child_text5).setVisibility(View.VISIBLE);
        }

        int dur60 = 0;
        // divider is a duration string clamped to 60–300. A missing or non-numeric value leaves 0
        // and draws the thin black divider.
        if (child.get("divider") != null) {
            try {
                dur60 = Integer.parseInt((String) child.get("divider"));
                // Values under 60, negatives included, become 60, so any parsed value gets at
                // least the minimum red divider.
                if (dur60 < 60) dur60 = 60;
                else if (dur60 > 60*5) dur60 = 60*5;
            } catch (NumberFormatException e) {}
        }

        View divider = v.findViewById(R.id.child_divider);
        ViewGroup.LayoutParams dlp = divider.getLayoutParams();
        int rgb = 0;
        if (dur60 < 60) {
            // Height is in pixels: 2 for the plain divider.
            dlp.height = 2;
        } else {
            // Height is the duration divided by 20, rounded down and capped at 15: 60 gives 3, 150
            // gives 7, and 300 gives 15.
            dlp.height = (int) Math.floor(dur60/20d);
            if (dlp.height > 15) dlp.height = 15;

            // Longer durations get a brighter red divider
            dur60 -= 60;
            // Maps 60–300 onto red 128–255. 60 gives 128; 150 gives (90/240)*127+128, truncated to
            // 175; 300 gives 255.
            dur60 = (int) ((dur60)/(60d*4)*127 + 128);
            rgb = dur60;
        }

        divider.setBackgroundColor(Color.rgb(rgb, 0, 0));
        // Reassigning the params makes the view apply the changed height.
        divider.setLayoutParams(dlp);

        return v;
    }

    /**
     * Fills a group row. Texts from groupFrom/groupTo are dimmed when PAST is present. Then come
     * the layout-specific flag, background or delete icon, a day icon, the swap comment icon, and
     * an extra row shown only when TAFB or TL is present.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = newGroupView(isExpanded, parent);
        } else {
            v = convertView;
        }

        Map group = (Map) groupData.get(groupPosition);

        int nGroupTo = groupTo.length; 
        int past = group.get("PAST")!=null?1:0;
        for (int i = 0; i < nGroupTo; i++) {
            TextView v2 = (TextView) v.findViewById(groupTo[i]);
            if (v2 != null) {
                String val = (String) group.get(groupFrom[i]);
                if (val != null) {
                    v2.setText(val);
                } else {
                    v2.setText("");
                }
            }
            if (past != 0) {
                v2.setTextColor(0xa0ffffff);
            } else {
                v2.setTextColor(0xffffffff);
            }
        }

        // In the non-default layout, each pairing with a KEY gets a tappable flag whose icon is
        // read without saving.
        if (!activity.useDefaultLayout) {
            ImageView flagImage = (ImageView) v.findViewById(R.id.main_parent_image2);
            String pairKey = (String)group.get("KEY");
            if (pairKey != null) {
                // With updateFlag false the flag is only read; a key not yet stored shows yellow
                // and stays unsaved until its first tap.
                Drawable flagDrawable = flagIcon(pairKey, false);
                flagImage.setImageDrawable(flagDrawable);
                // The tag carries the KEY so that FlagClickListener can pass it back to flagIcon.
                flagImage.setTag(pairKey);
                flagImage.setOnClickListener(new FlagClickListener(this));
            } else {
                flagImage.setClickable(false);
                flagImage.setImageDrawable(activity.resources.getDrawable(R.drawable.flag_blank));
            }

            String pairingType = (String)group.get("PAIRING_TYPE");
            String pairingNotes = (String)group.get("MAIN4");
            boolean idle = (pairingNotes!=null&&pairingNotes.startsWith("Q\n"));
            // Background by PAIRING_TYPE: ADV or any SWAP_ type in purple, RES in dark red, and
            // other types in teal. Without a type, it is dark blue when Utils.isIcrewMax holds and
            // MAIN4 starts with "Q\n", otherwise teal.
            if (pairingType != null) {
                if (pairingType.equals("ADV")
                 || pairingType.startsWith("SWAP_")) {
                    v.setBackgroundColor(Color.rgb(96,0,96));
                } else if (pairingType.equals("RES")) {
                    v.setBackgroundColor(Color.rgb(96,0,0));
                } else {
                    v.setBackgroundColor(Color.rgb(0,80,80));
                }
            } else {
                if (Utils.isIcrewMax(activity)
                && idle) {
                    v.setBackgroundColor(Color.rgb(0,0,80));
                } else {
                    v.setBackgroundColor(Color.rgb(0,80,80));
                }
            }
        } else {
            // In the default layout, a group with CAL_ITEM shows a delete icon tagged with that
            // value, which CalendarDeleteListener removes from the "cal_items3" list. Other groups
            // hide the icon.
            if (group.get("CAL_ITEM") != null) {
                ImageView flagImage = (ImageView) v.findViewById(R.id.main_parent_image3);
                Drawable flagDrawable = activity.resources.getDrawable(R.drawable.button_flag_delete);
                flagImage.setImageDrawable(flagDrawable);
                flagImage.setTag(group.get("CAL_ITEM"));
                flagImage.setOnClickListener(new CalendarDeleteListener(this));
                flagImage.setVisibility(View.VISIBLE);
            } else {
                ImageView flagImage = (ImageView) v.findViewById(R.id.main_parent_image3);
                flagImage.setVisibility(View.GONE);
            }
        }

        String days = (String) group.get("DAYS");
        ImageView img = (ImageView) v.findViewById(R.id.main_parent_image);
        if (img != null) {
            int dayIndex = 0;
            // Integer.parseInt throws NumberFormatException for null or non-numeric DAYS. Because
            // it runs before the icon checks, such rows get pairingIcons[6] whatever their icon
            // letter.
            try {
                dayIndex = Integer.parseInt(days, 10);
                String pairType = (String) group.get("icon");
                // Icon letters i, r, a and e pick entries 6, 7, 8 and 0. Otherwise DAYS 0–4 picks
                // that entry and any other number picks entry 5, so "3" gives 3 and "7" gives 5;
                // pairingIcons therefore needs at least nine entries.
                if ("i".equals(pairType)) {
                    img.setImageDrawable(activity.pairingIcons[6]);
                } else if ("r".equals(pairType)) {
                    img.setImageDrawable(activity.pairingIcons[7]);
                } else if ("a".equals(pairType)) {
                    img.setImageDrawable(activity.pairingIcons[8]);
                } else if ("e".equals(pairType)) {
                    img.setImageDrawable(activity.pairingIcons[0]);
                } else if (dayIndex >= 0
		        && dayIndex <= 4) {
                    img.setImageDrawable(activity.pairingIcons[dayIndex]);
                } else {
                    img.setImageDrawable(activity.pairingIcons[5]);
                }
            } catch (NumberFormatException e) {
                img.setImageDrawable(activity.pairingIcons[6]);
            }
        }

        ImageView cmtImage = (ImageView) v.findViewById(R.id.swap_comments_button);
        if (cmtImage != null) {
	    // Hidden first on every bind so a recycled view never keeps the icon. It reappears only in
	    // the non-default layout, with Utils.isIcrewMax true and a SWAP_ pairing type.
	    cmtImage.setVisibility(View.GONE);
	    if (activity.useDefaultLayout
            || !Utils.isIcrewMax(activity)) {
		// Do nothing
	    } else {
		String swapCmt = (String)group.get("PAIRING_TYPE");
                if (swapCmt != null
                        && swapCmt.startsWith("SWAP_")) {
		    // SWAP_P uses the pickup icon and other SWAP_ types the comments icon. The click hands
		    // the whole group map to CommentClickListener, which reads COMMENT.
		    cmtImage.setImageResource(
                                "SWAP_P".equals(swapCmt)
			    ? R.drawable.swap_pickup
                            : R.drawable.swap_comments);
		    cmtImage.setVisibility(View.VISIBLE);
		    cmtImage.setOnClickListener(new CommentClickListener(this, group));
                }
            }
        }
        View extraRow = v.findViewById(R.id.main_parent_tr3);
        extraRow.setVisibility(group.get("TAFB") != null || group.get("TL") != null
                ? View.VISIBLE : View.GONE);
        return v;

    }
}
