/*
 * Builds the app's dated assets from a text file of BS years and month lengths. It walks one AD
 * day forward for every BS day, starting at FIRST_DAY, and collects each pair into one JSON map.
 * For years from PAGES_FROM to PAGES_TO, each month's list of AD days goes to writeMonthPages,
 * which writes a page per day for aaja and dinharu and one calendar page for mahina. The running
 * AD date carries across input lines, so the lines must list consecutive BS years, starting with
 * the year whose first day is FIRST_DAY.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Build step, run before aapt: computes the dated assets of the app from the BS month lengths.
 * Writes json/bs_to_ad.json (every BS day of the table to its AD day, both "Y-M-D" unpadded), and
 * for BS PAGES_FROM to PAGES_TO the pages aaja_html/aaja_Y_M_D.html, dinharu_html/dinharu_Y_M_D.html
 * and mahina_html/m_Y_M.html.
 *
 * Usage: java GenerateAssets.java bs-month-lengths.txt output-folder
 */
public class GenerateAssets {

    /**
     * Both bounds are inclusive, so pages are written for 11 years, which is 132 mahina pages.
     */
    static final int PAGES_FROM = 2080;
    static final int PAGES_TO = 2090;
    /**
     * The whole table hangs on this pairing: the first BS day read is mapped to this AD day, and
     * every later day is counted on from it.
     */
    static final LocalDate FIRST_DAY = LocalDate.of(1918, 4, 13);  // BS 1975-1-1

    static final String[] BS_MONTHS = {"बैशाख", "जेष्ठ", "आषाढ", "श्रावन", "भाद्र", "असोज", "कार्तिक", "मंसिर", "पौष", "माघ", "फागुन", "चैत्र"};
    // Indexed by DayOfWeek.getValue() % 7, so Sunday is 0.
    static final String[] WEEKDAYS = {"आइतबार", "सोमबार", "मंगलबार", "बुधबार", "बिहीबार", "शुक्रबार", "शनिबार"};
    /**
     * The mahina page splices its style and script in by replacing the one "</head>" here.
     */
    static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>\n";

    public static void main(String[] args) throws IOException {
        Path out = Path.of(args[1]);
        // The JSON map starts as "{", so a length above 1 means an entry is already present and
        // the next one needs a leading comma.
        StringBuilder json = new StringBuilder("{");
        LocalDate ad = FIRST_DAY;
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            // Only a "#" in the first column marks a comment line; other lines are parsed.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // Fields are split on runs of whitespace: the year first, then twelve month lengths.
            // Extra fields are ignored, and a line with fewer than 13 fields throws.
            String[] parts = line.trim().split("\\s+");
            int year = Integer.parseInt(parts[0]);
            for (int month = 1; month <= 12; ++month) {
                int length = Integer.parseInt(parts[month]);
                List<LocalDate> days = new ArrayList<>();
                // The loop's update step moves ad on, so once a month ends, ad already holds the
                // AD day of the next month's day 1. For example, 1975-1-1 gets 1918-4-13 and
                // 1975-1-2 gets 1918-4-14.
                for (int day = 1; day <= length; ++day, ad = ad.plusDays(1)) {
                    // Keys and values are unpadded, for example "2081-1-1":"2024-4-13". Both are
                    // only digits and dashes, so nothing needs escaping.
                    json.append(json.length() > 1 ? "," : "").append('"').append(year + "-" + month + "-" + day)
                            .append("\":\"").append(adString(ad)).append('"');
                    days.add(ad);
                }
                if (year >= PAGES_FROM && year <= PAGES_TO) {
                    // A month length of 0 would leave days empty, and writeMonthPages reads
                    // days.get(0).
                    writeMonthPages(out, year, month, days);
                }
            }
        }
        write(out.resolve("json/bs_to_ad.json"), json.append("}").toString());
    }

    /**
     * A single pass over the days builds three parts: the dinharu list, which every dinharu page
     * of the month shares; the calendar grid; and the hidden tips. A second pass writes the
     * per-day pages, and then the month page is written.
     */
    static void writeMonthPages(Path out, int year, int month, List<LocalDate> days) throws IOException {
        String monthYear = BS_MONTHS[month - 1] + " " + nepali(year);
        String ym = year + "_" + month;
        StringBuilder dinharu = new StringBuilder("<ul>\n");
        StringBuilder grid = new StringBuilder("<table><tr>");
        StringBuilder tips = new StringBuilder();
        for (String weekday : WEEKDAYS) {
            // Each column header is the first two chars of the weekday name.
            grid.append("<th>").append(weekday, 0, 2).append("</th>");
        }
        // The first row is padded with one empty cell per weekday before day 1. A month that
        // starts on a Wednesday (weekday 3) gets three empty cells.
        grid.append("</tr>\n<tr>").append("<td></td>".repeat(weekday(days.get(0))));
        for (int day = 1; day <= days.size(); ++day) {
            LocalDate ad = days.get(day - 1);
            // This id uses the same "Y-M-D" form as the JSON keys, so markADay and showThisTip can
            // find the cell and the tip from a BS date.
            String date = year + "-" + month + "-" + day;
            String dayText = BS_MONTHS[month - 1] + " " + nepali(day) + ", " + WEEKDAYS[weekday(ad)] + ", " + adString(ad);
            // "&amp;" is used because the query sits inside an HTML attribute.
            String showADay = "?param1=show_a_day&amp;y=" + year + "&amp;m=" + month + "&amp;d=" + day;
            dinharu.append("<li><a href=\"dinharu.html").append(showADay).append("\">").append(dayText).append("</a></li>\n");
            // A new row starts on each Sunday except day 1. Day 1 falling on a Sunday uses the row
            // already opened, with no padding.
            if (day > 1 && weekday(ad) == 0) {
                grid.append("</tr>\n<tr>");
            }
            grid.append("<td id=\"").append(date).append("\" onclick=\"showThisTip('tip_").append(date).append("')\">")
                    .append(nepali(day)).append("<br><small>").append(ad.getDayOfMonth()).append("</small></td>");
            // The tips start hidden through the .tip rule on the mahina page. Clicking a cell
            // calls showThisTip, which shows the tip and scrolls to it.
            tips.append("<div class=\"tip\" id=\"tip_").append(date).append("\">").append(dayText).append("</div>\n");
        }
        for (int day = 1; day <= days.size(); ++day) {
            LocalDate ad = days.get(day - 1);
            write(out.resolve("aaja_html/aaja_" + ym + "_" + day + ".html"), HEAD
                    + "<span class=\"cmonthyear\">" + monthYear + "</span>\n"
                    + "<h1>" + nepali(day) + "</h1>\n<p>" + WEEKDAYS[weekday(ad)] + ", " + adString(ad) + "</p>\n"
                    + "<p><a href=\"aaja.html?param1=show_a_day&amp;y=" + year + "&amp;m=" + month + "&amp;d=" + day + "\">महिना</a>"
                    + " <a href=\"aaja.html?param1=review\">review</a></p>\n</body></html>\n");
            write(out.resolve("dinharu_html/dinharu_" + ym + "_" + day + ".html"), HEAD
                    + "<span class=\"cmonthyear\">" + monthYear + "</span>\n" + dinharu + "</ul>\n</body></html>\n");
        }
        // The links wrap across years, for example 2080_1 back to 2079_12. At the range edges they
        // name months for which no page is written.
        String previous = month == 1 ? (year - 1) + "_12" : year + "_" + (month - 1);
        String next = month == 12 ? (year + 1) + "_1" : year + "_" + (month + 1);
        write(out.resolve("mahina_html/m_" + ym + ".html"), HEAD.replace("</head>", "<style>.tip{display:none}</style>\n"
                + "<script>\n"
                + "function markADay(date, colour) { var cell = document.getElementById(date); if (cell) cell.style.backgroundColor = colour; }\n"
                + "function showThisTip(id) { var tip = document.getElementById(id); if (tip) { tip.style.display = 'block'; tip.scrollIntoView(); } }\n"
                + "</script></head>")
                + "<p><a href=\"m_" + previous + ".html\">&lt;</a> <span class=\"cmonthyear\">" + monthYear + "</span>"
                + " <a href=\"m_" + next + ".html\">&gt;</a> <a href=\"m_" + ym + ".html?param1=refresh\">आज</a></p>\n"
                + grid + "</tr></table>\n" + tips + "</body></html>\n");
    }

    /**
     * getValue runs from Monday=1 to Sunday=7, so the % 7 gives Sunday 0 through Saturday 6, in
     * the same order as WEEKDAYS.
     */
    static int weekday(LocalDate ad) {
        return ad.getDayOfWeek().getValue() % 7;
    }

    static String adString(LocalDate ad) {
        return ad.getYear() + "-" + ad.getMonthValue() + "-" + ad.getDayOfMonth();
    }

    /**
     * Only for non-negative numbers. Each ASCII digit is shifted by its offset from '०', so 2081
     * becomes २०८१.
     */
    static String nepali(int number) {
        StringBuilder digits = new StringBuilder();
        for (char c : String.valueOf(number).toCharArray()) {
            digits.append((char) ('०' + (c - '0')));
        }
        return digits.toString();
    }

    static void write(Path file, String text) throws IOException {
        // Parent folders are created as needed. An existing file is overwritten.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }
}
