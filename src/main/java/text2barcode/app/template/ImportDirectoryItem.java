/*
 * Holds one directory and a checkable list of the templates found in it. updateTemplateList reads
 * each regular file in the directory as a JSON list, with the element class chosen per file by
 * ImportTemplateItem. It sorts the results into T2bTemplate and PdfTemplate lists, and join then
 * pairs each T2bTemplate with the PdfTemplate whose uuid comes from the T2bTemplate's name.
 */
package text2barcode.app.template;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import zaldetra.model.PdfTemplate;

import text2barcode.app.commons.CheckableListModel;
import text2barcode.db.JsonMapper;
import text2barcode.utils.ZaldeTraUtils;

public class ImportDirectoryItem {

  public final File directory;
  public final CheckableListModel<ImportTemplateItem> templateCheckListModel = new CheckableListModel<>();

  public ImportDirectoryItem(File directory) {
    this.directory = directory;
  }

  public void updateTemplateList() throws Exception {
    // Clears first, and items are added only after every file is read, so an exception from any
    // read propagates and leaves the model empty.
    templateCheckListModel.clear();
    JsonMapper jsonMapper = JsonMapper.getInstance();
    List<T2bTemplate> t2bTemplateList = new ArrayList<>();
    List<PdfTemplate> pdfTemplateList = new ArrayList<>();
    for (File file : directory.listFiles()) {
      if (file.isFile()) {
        Class<?> classOf = ImportTemplateItem.getClassForExtension(file);
        List<?> plantillas = jsonMapper.readList(file, classOf);
        if (ImportTemplateItem.isT2bTemplate(classOf)) {
          t2bTemplateList.addAll((List<? extends T2bTemplate>) plantillas);
        } else if (ImportTemplateItem.isPdfTemplate(classOf)) {
          pdfTemplateList.addAll((List<? extends PdfTemplate>) plantillas);
        }
      }
    }
    List<ImportTemplateItem> list = join(t2bTemplateList, pdfTemplateList);
    for (ImportTemplateItem it : list) {
      templateCheckListModel.addElement(it);
    }
  }

  public void configureList(JList jList) {
    templateCheckListModel.configureList(jList);
  }

  @Override
  public String toString() {
    return directory.getName();
  }

  /**
   * Linear search by uuid; returns -1 when no template matches.
   */
  public static int indexOf(List<PdfTemplate> pdfTemplateList, String uuid) {
    for (int i = 0; i < pdfTemplateList.size(); i++) {
      PdfTemplate pdfTemplate = pdfTemplateList.get(i);
      if (pdfTemplate.uuid.equals(uuid)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Each matched PdfTemplate is removed from the passed list, so it pairs with at most one
   * T2bTemplate, and the caller's list is changed. For example, names yielding uuids a and b with
   * PdfTemplates a and c give items (a,a), (b,null) and (null,c).
   */
  public static List<ImportTemplateItem> join(List<T2bTemplate> t2bTemplateList, List<PdfTemplate> pdfTemplateList) {
    List<ImportTemplateItem> list = new ArrayList<>();
    for (T2bTemplate t2bTemplate : t2bTemplateList) {
      String uuid = ZaldeTraUtils.extractUuid(t2bTemplate.name);
      int index = indexOf(pdfTemplateList, uuid);
      if (index != -1) {
        PdfTemplate pdfTemplate = pdfTemplateList.remove(index);
        list.add(new ImportTemplateItem(t2bTemplate, pdfTemplate));
      } else {
        list.add(new ImportTemplateItem(t2bTemplate, null));
      }
    }
    for (PdfTemplate pdfTemplate : pdfTemplateList) {
      list.add(new ImportTemplateItem(null, pdfTemplate));
    }
    return list;
  }

}
