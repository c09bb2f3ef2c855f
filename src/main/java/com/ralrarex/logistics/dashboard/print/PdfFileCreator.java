/*
 * Writes a PDF report of cooling data to a fixed file in the app's external cache and returns its
 * Uri. createFile opens the file and the document, hands the document to fillDocument, and closes
 * both whether or not writing succeeded. fillDocument lays out the trailer line, the set points, a
 * min/max/avg table for each active sensor, a history table and a place-and-date footer, using
 * insertCell for every table cell. Each call overwrites the previous report.
 */
package com.ralrarex.logistics.dashboard.print;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.ralrarex.logistics.dashboard.model.cooling.CoolingData;
import com.ralrarex.logistics.dashboard.model.cooling.TempHistory;
import com.ralrarex.utils.FormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

public class PdfFileCreator implements FileCreator {
    private Context mContext;

    public PdfFileCreator(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public Uri createFile(CoolingData data, String licencePlate, String name, String location) {
        Document document = null;
        PdfWriter pdfWriter = null;
        Uri uri = null;
        try {
            // The fixed name means each call replaces the previous report, because the
            // FileOutputStream below truncates an existing file.
            File pdfFile = new File(mContext.getExternalCacheDir(), FILE_NAME);
            if (!pdfFile.exists()) {
                pdfFile.createNewFile();
            }

            document = new Document();
            // The writer must be attached before document.open, so that content added afterwards
            // is written to the file.
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile.getAbsoluteFile()));

            document.open();

            fillDocument(document, data, licencePlate, name, location);

            // Set only after fillDocument returns, so any IOException or DocumentException leaves
            // uri null and the caller gets null.
            uri = Uri.fromFile(pdfFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } finally {
            // Closing the document finishes the PDF, and the writer is closed after it. Both are
            // skipped if a failure happened before they were assigned.
            if (document != null) {
                document.close();
            }
            if (pdfWriter != null) {
                pdfWriter.close();
            }
        }
        return uri;
    }

    private void fillDocument(Document document, CoolingData data, String licencePlate, String name, String location) throws DocumentException {
        document.add(new Paragraph("Trailer:  " + licencePlate + "\n\n"));
        // Keeps the list index as the set-point number and skips null entries, so set points [5,
        // null, -18] print as Set point 0 and Set point 2.
        for (int i = 0; i < data.getSetPoints().size(); i++) {
            if (data.getSetPoints().get(i) != null) {
                document.add(new Paragraph(MessageFormat.format("Set point {0} :{1}\n", i, FormatUtils.getTemperature(data.getSetPoints().get(i)))));
            }
        }

        // Four columns: label, min, max and avg. setHeaderRows(1) repeats the first row when the
        // table breaks across pages.
        PdfPTable statisticTable = new PdfPTable(4);
        insertCell(statisticTable, "°C");
        insertCell(statisticTable, "min");
        insertCell(statisticTable, "max");
        insertCell(statisticTable, "avg");
        statisticTable.setHeaderRows(1);

        // A row is added only for sensors whose hasTemp check passes, so a trailer with only T1
        // and T2 gets a three-row table, header included.
        if (data.hasTemp1()) {
            insertCell(statisticTable, "T1:");
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMinTemp1()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMaxTemp1()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getAvgTemp1()));
        }

        if (data.hasTemp2()) {
            insertCell(statisticTable, "T2:");
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMinTemp2()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMaxTemp2()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getAvgTemp2()));
        }

        if (data.hasTemp3()) {
            insertCell(statisticTable, "T3:");
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMinTemp3()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMaxTemp3()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getAvgTemp3()));
        }

        if (data.hasTemp4()) {
            insertCell(statisticTable, "T4:");
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMinTemp4()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMaxTemp4()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getAvgTemp4()));
        }

        if (data.hasTemp5()) {
            insertCell(statisticTable, "T5:");
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMinTemp5()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMaxTemp5()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getAvgTemp5()));
        }

        if (data.hasTemp6()) {
            insertCell(statisticTable, "T6:");
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMinTemp6()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getMaxTemp6()));
            insertCell(statisticTable, FormatUtils.getTemperature(data.getAvgTemp6()));
        }
        statisticTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        document.add(statisticTable);

        document.add(new Paragraph("\n\nTemperature History (°C): " + "\n\n"));
        // Seven columns: the time plus T1 to T6, with blank cells for sensors that have no entry
        // at a given row.
        PdfPTable historyTable = new PdfPTable(7);
        insertCell(historyTable, "Time");
        insertCell(historyTable, "T1");
        insertCell(historyTable, "T2");
        insertCell(historyTable, "T3");
        insertCell(historyTable, "T4");
        insertCell(historyTable, "T5");
        insertCell(historyTable, "T6");
        historyTable.setHeaderRows(1);

        // The row count follows the longer of the T1 and T2 histories. With 3 T1 entries and 5 T2
        // entries, rows 3 and 4 leave T1 blank, and entries of T3 to T6 beyond the fifth are not
        // printed.
        for (int i = 0; i < Math.max(data.getHistoryTemp1().size(), data.getHistoryTemp2().size()); i++) {
            String temp1 = "", temp2 = "", temp3 = "", temp4 = "", temp5 = "", temp6 = "";
            if (data.getHistoryTemp1().size() > i) {
                temp1 = data.getHistoryTemp1().get(i).prettyPrint();
            }
            if (data.getHistoryTemp2().size() > i) {
                temp2 = data.getHistoryTemp2().get(i).prettyPrint();
            }
            if (data.getHistoryTemp3().size() > i) {
                temp3 = data.getHistoryTemp3().get(i).prettyPrint();
            }
            if (data.getHistoryTemp4().size() > i) {
                temp4 = data.getHistoryTemp4().get(i).prettyPrint();
            }
            if (data.getHistoryTemp5().size() > i) {
                temp5 = data.getHistoryTemp5().get(i).prettyPrint();
            }
            if (data.getHistoryTemp6().size() > i) {
                temp6 = data.getHistoryTemp6().get(i).prettyPrint();
            }
            // the row's time comes from T1, or from T2 where T1 has no more entries
            TempHistory dateSource = data.getHistoryTemp1().size() > i
                    ? data.getHistoryTemp1().get(i) : data.getHistoryTemp2().get(i);
            // When T1 has run out, dateSource comes from T2, and the loop bound guarantees that T2
            // still has an entry at this index.
            String date = FormatUtils.formatTimeToLocal(dateSource.getDate());
            insertCell(historyTable, date);
            insertCell(historyTable, temp1);
            insertCell(historyTable, temp2);
            insertCell(historyTable, temp3);
            insertCell(historyTable, temp4);
            insertCell(historyTable, temp5);
            insertCell(historyTable, temp6);
        }
        historyTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        document.add(historyTable);

        StringBuilder placeAndDate = new StringBuilder();
        placeAndDate.append("\n\n");
        // The location and its comma are left out when location is null or empty, which leaves
        // only the date.
        if (!TextUtils.isEmpty(location)) {
            placeAndDate.append(location).append(", ");
        }
        // The date is the time of printing, formatted by a different FormatUtils than the one used
        // for the temperatures.
        placeAndDate.append(com.ralrarex.logistics.util.FormatUtils.formatDateTime(new Date()));
        Paragraph footer = new Paragraph(placeAndDate.toString());
        footer.setAlignment(Element.ALIGN_RIGHT);
        document.add(footer);
    }

    /**
     * Trims the text, and gives a blank cell a minimum height of 10 so that empty history cells
     * keep a visible height.
     */
    private void insertCell(PdfPTable table, String text) {
        PdfPCell pdfCell = new PdfPCell(new Phrase(text.trim()));
        if (text.trim().equalsIgnoreCase("")) {
            pdfCell.setMinimumHeight(10f);
        }
        table.addCell(pdfCell);
    }
}
