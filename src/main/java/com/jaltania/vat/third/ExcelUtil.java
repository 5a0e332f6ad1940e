/*
 * initExcel makes a new workbook with the titles in row 0 of one sheet and writes it over the file
 * at path. writeObjListToExcel then reopens that file, appends rows after the last one and writes
 * the whole workbook back, so initExcel must run first for a given path. Any IOException is
 * printed and swallowed, so callers are never told of a failure.
 */
package com.jaltania.vat.third;

import android.content.Context;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes exports as .xlsx files: a sheet with a row of titles, then one row per DataBean.
 */
public class ExcelUtil {

    public static void initExcel(String path, String sheetName, String[] titles) {
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Row row = workbook.createSheet(sheetName).createRow(0);
            for (int i = 0; i < titles.length; i++) {
                row.createCell(i).setCellValue(titles[i]);
            }
            save(workbook, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeObjListToExcel(List<DataBean> list, String path, Context context) {
        try (InputStream in = new FileInputStream(path); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (DataBean bean : list) {
                // After the title row 0, the first bean lands in row 1 and each later one goes
                // below the last.
                Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                row.createCell(0).setCellValue(bean.getTime());
                row.createCell(1).setCellValue(bean.getVoltage());
                row.createCell(2).setCellValue(bean.getCurrent());
            }
            save(workbook, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void save(XSSFWorkbook workbook, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            workbook.write(out);
        }
    }
}
