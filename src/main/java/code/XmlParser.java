/*
 * A small string-based XML reader. parse clears earlier results, then builds lists of opening tag
 * names in document order, of each tag's raw attribute text, and of the text between "<name>" and
 * "</name>". Between those steps it rewrites the stored text, either expanding self-closing tags
 * and stripping attributes (non-negative expand) or removing a fixed namespace declaration.
 * getAttribute and getElementText read the lists by index. Most steps catch their own exceptions,
 * so bad input leaves partial lists.
 */
package code;

import java.util.Vector;

public final class XmlParser {

    private String xmlText = new String();
    Vector tagNames = new Vector();
    private Vector tagAttributes = new Vector();
    private Vector elementTexts = new Vector();

    public final void parse(String xml, int expand) {
        String tagName;


        try {
            xmlText = "";
            // Clearing lets one instance parse document after document without mixing results.
            this.tagNames.removeAllElements();
            this.tagAttributes.removeAllElements();
            this.elementTexts.removeAllElements();
        } catch (Exception e) {
        }

        this.xmlText = xml;

        System.out.println(1);
        //------------------general for all xml - tag names------------------

        try {
            for (int i = 0; i < this.xmlText.length(); i++) {


                // A '<' followed by '!' is not taken as a tag. A '<' as the last character makes
                // charAt(i + 1) throw, which ends the scan.
                if (this.xmlText.charAt(i) == '<' & this.xmlText.charAt(i + 1) != '!') {


                    for (int j = i, k = i + 1; j < this.xmlText.length(); j++) {
                        // A name ends at the first space or '>', so "<item id='1'>" gives "item"
                        // and "<br/>" gives "br/"; names starting with '/' are dropped below.
                        if (this.xmlText.charAt(j) == ' ' | this.xmlText.charAt(j) == '>') {
                            tagName = this.xmlText.substring(k, j);


                            if (tagName.charAt(0) != '/') {
                                this.tagNames.addElement(tagName);
                            }
                            break;
                        }
                    }

                }
            }
        } catch (Exception e) {
        }

        //------------gets attribute - nodes--------------
        System.out.println(11);

        int From;
        String tagname = "";

        // This equals the tag count; with no tags, lastElement throws NoSuchElementException,
        // which leaves parse.
        int totalTags = this.tagNames.lastIndexOf(this.tagNames.lastElement()) + 1;

        From = 0;
        for (int i = 0; i < totalTags; i++) {
            for (int beginBody = From; beginBody < this.xmlText.length(); beginBody++) {
                int endBody = From;

                // Each tag is matched to the next "<name" at or after From, and From then moves to
                // that tag's '>', so repeated names map to successive occurrences.
                if (beginBody == xmlText.indexOf("<" + this.tagNames.elementAt(i), beginBody)) {
                    for (int EndTag = beginBody; EndTag < xmlText.length(); EndTag++) {

                        if (this.xmlText.indexOf(">", beginBody + 1) == EndTag) {
                            tagname = (String) tagNames.elementAt(i);
                            int textlength = tagname.length();

                            endBody = EndTag;
                            try {
                                // The attribute text runs from just after the name to the '>', so
                                // "<item id='1'>" gives " id='1'". On failure the string "null" is
                                // stored, which keeps this list aligned with tagNames.
                                tagAttributes.addElement(this.xmlText.substring(beginBody + textlength + 1, endBody));
                            } catch (Exception e) {
                                tagAttributes.addElement("null");
                            }
                            break;
                        }
                    }
                    From = endBody;

                    break;
                }

            }
        }
        // Stripping attributes here lets collectElements, which looks for "<name>" exactly, find
        // tags that had them.
        if (expand >= 0) {
            System.out.println(21);
            expandSelfClosingTags();
        } else {
            stripNamespace();
        }

        System.out.println(31);
        collectElements();
        System.out.println(41);

    }


    public final String getAttribute(int setAttributeNo, String attrname) {

        // Finds name='value' (single quotes only) in the tag's attribute text and returns the
        // value, e.g. "3" for id in " id='3'". A missing attribute or bad index returns the string
        // "null".
        String tempstr = "";
        int begin, end;
        String cached = "null";
        try {
            tempstr = (String) tagAttributes.elementAt(setAttributeNo);

            for (int i = 0; i < tempstr.length(); i++) {
                if (i == tempstr.indexOf(attrname + "='")) {
                    for (int j = i + 1; j < tempstr.length(); j++) {
                        if (j == tempstr.indexOf("'", (i + attrname.length() + 2))) {
                            begin = (i + attrname.length() + 2);
                            end = j;
                            cached = tempstr.substring(begin, end);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return cached;
    }

    private void collectElements() {
        // Each "<name>" is searched from where the previous tag's opening was found, and its
        // "</name>" from where this search began; an outer element's text therefore includes its
        // children's markup. A missing closing tag makes the substring call throw, leaving this
        // tag without a text, so later texts sit at lower indexes than their tags.
        try {
            String searchName = "";
            String searchCloseName = "";
            int totalTags = this.tagNames.lastIndexOf(this.tagNames.lastElement()) + 1;

            int beginbody;
            int from = 0;
            int floor = 0;
            int closetag;

            for (int i = 0; i < totalTags; i++) // <==== loop tags and search body - for tag node
            {
                floor = from;
                searchName = "<" + this.tagNames.elementAt(i) + ">";
                searchCloseName = "</" + this.tagNames.elementAt(i) + ">";
                try {
                    from = xmlText.indexOf(searchName, from);
                    beginbody = xmlText.indexOf(searchName, from);
                    closetag = xmlText.indexOf(searchCloseName, floor);
                    if (closetag < beginbody) {
                        this.elementTexts.setElementAt(xmlText.substring(from + searchName.length(), closetag), i);
                        from++;

                    } else {
                        this.elementTexts.addElement(xmlText.substring(from + searchName.length(), closetag));
                    }
                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
        }

    }

    private void expandSelfClosingTags() {
        try {
            String tagName = "";
            String closedtag = "";

            int totalTags = this.tagNames.lastIndexOf(this.tagNames.lastElement()) + 1;

            // <************************************************************replace  "/>" to '></tag>'

            for (int i = 0; i < totalTags; i++) {
                closedtag = (String) this.tagNames.elementAt(i);
                for (int j = 0; j < this.xmlText.length(); j++) {
                    // Every "<name " from j on is examined; the space keeps out longer names that
                    // start with this one.
                    if (j == xmlText.indexOf("<" + this.tagNames.elementAt(i) + " ", j)) {

                        for (int TagEnd = j; TagEnd < xmlText.length(); TagEnd++) {

                            // The first '>' after the name marks an ordinary opening tag and stops
                            // the search unless it follows ']'. A "/>" reached first is replaced,
                            // so "<img src='a'/>" becomes "<img src='a'></img>".
                            if (this.xmlText.indexOf(">", j) == TagEnd && this.xmlText.charAt(TagEnd - 1) != ']') {
                                break;
                            }
                            if (this.xmlText.indexOf("/>", j) == TagEnd) {
                                try {
                                    this.xmlText = this.xmlText.substring(0, TagEnd) + "></" + closedtag + ">" + this.xmlText.substring(TagEnd + 2);

                                } catch (Exception e) {
                                }
                                // Jumping to the rewrite point skips the text just inserted.
                                j = TagEnd;
                                break;
                            }
                        }

                    }
                }
            }
            System.out.println("reform tags 1/2");

            //********************************************************************************* step 2: strip attributes from opening tags
            int textlength;

            for (int i = 0; i < totalTags; i++) //<<------- loop tags
            {

                for (int j = 0; j < this.xmlText.length(); j++) {

                    if (j == xmlText.indexOf("<" + this.tagNames.elementAt(i) + " ", j)) {

                        for (int TagEnd = j; TagEnd < xmlText.length(); TagEnd++) {

                            if (this.xmlText.indexOf(">", j) == TagEnd) {
                                tagName = (String) this.tagNames.elementAt(i);
                                textlength = tagName.length();

                                try {
                                    // Keeps "<name" and everything from '>' on, dropping the
                                    // attributes, so "<img src='a'>" becomes "<img>".
                                    this.xmlText = this.xmlText.substring(0, j + textlength + 1) + this.xmlText.substring(TagEnd);

                                } catch (Exception e) {
                                }
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    public final String getElementText(int elementNo) {
        // A bad index throws ArrayIndexOutOfBoundsException, which PageLoader catches.
        return (String) this.elementTexts.elementAt(elementNo);

    }


    private void stripNamespace() {
        int tempint = 1;
        String namespace2 = "xmlns:rssapi=\"http://rssapi.example/\"";
        while (tempint > 0) {


            // Each match is removed along with the character before it, normally the separating
            // space, so an "rss" opening tag carrying the declaration becomes "<rss>". The loop
            // ends when no match remains, or when one sits at index 0.
            tempint = this.xmlText.indexOf(namespace2);

            if (tempint > 0) {
                this.xmlText = this.xmlText.substring(0, (tempint - 1)) + this.xmlText.substring(tempint + namespace2.length());
            }
        }
    }
}
