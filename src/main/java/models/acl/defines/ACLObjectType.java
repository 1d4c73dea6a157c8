/*
 * Defines the tree of object types that access subjects attach to, each holding a parent and the
 * string stored in the database. SYSTEM is the root, and the other types sit up to three levels
 * below it. Both getSubjects and getChildTypes walk down the tree by scanning nonDeprecatedValues
 * for types whose parent is the current one, so constants marked @Deprecated drop out of every
 * traversal.
 */
package models.acl.defines;

import io.ebean.annotation.DbEnumValue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public enum ACLObjectType {

  /**
   * The null parent marks the root, which is why the child scans test getParent() for null before
   * comparing.
   */
  SYSTEM(null, "system"),
    USERGROUP(ACLObjectType.SYSTEM, "usergroup"),
    BP(ACLObjectType.SYSTEM, "bp"),
    ADDRESSBOOK(ACLObjectType.SYSTEM, "addressbook"),
    GROUP(ACLObjectType.SYSTEM, "group"),
    USER(ACLObjectType.SYSTEM, "user"),
    LOGO(ACLObjectType.SYSTEM, "logo"),
    MESSAGE(ACLObjectType.SYSTEM, "message"),
    BACKGROUND(ACLObjectType.SYSTEM, "background"),
    MACRO(ACLObjectType.SYSTEM, "macro"),
    DOCUMENT(ACLObjectType.SYSTEM, "document"),
    CONFIGURERUN(ACLObjectType.SYSTEM, "configrun"),
    DB(ACLObjectType.SYSTEM, "db"),
      DBSCHEMA(ACLObjectType.DB, "dbschema"),
      /**
       * nonDeprecatedValues reads this annotation by reflection, so QUERY is left out of all
       * subject and child-type lookups.
       */
      @Deprecated
      QUERY(ACLObjectType.DB, "query"),
    INPUTSERVER(ACLObjectType.SYSTEM, "inputserver"),
      @Deprecated
      REPORT(ACLObjectType.INPUTSERVER, "report"),
      B2OUTPUT(ACLObjectType.INPUTSERVER, "b2output"),
      COMPANY(ACLObjectType.INPUTSERVER, "company"),
        TEMPLATE(ACLObjectType.B2OUTPUT, "template"),
        DESIGN(ACLObjectType.B2OUTPUT, "design"),
    B2DATA(ACLObjectType.SYSTEM, "b2data");

  final ACLObjectType parent;
  final String dbValue;

  ACLObjectType(ACLObjectType parent, String dbValue) {
    this.parent = parent;
    this.dbValue = dbValue;
  }

  /**
   * Ebean stores and reads this short string in the column instead of the constant's name.
   */
  @DbEnumValue
  public String getValue() {
    return dbValue;
  }

  public ACLObjectType getParent() {
    return parent;
  }

  @NotNull
  private List<ACLSubject> getChildSubjects(boolean includeChilds, boolean includeHidden) {
    List<ACLSubject> subjects = new ArrayList<ACLSubject>();
    for (ACLObjectType objectType : ACLObjectType.nonDeprecatedValues()){
      if (objectType.getParent() != null && objectType.parent.equals(this)) {
        subjects.addAll(objectType.getSubjects(includeChilds, includeHidden));
      }
    }
    return subjects;
  }

  /**
   * Gibt true zurück wenn die übergebene Action dem Objekt Typ zugeordnet werden kann.
   */
  public boolean hasSubject(ACLSubject subject) {
    // Hidden subjects and descendants both count here, so a subject of TEMPLATE also matches
    // INPUTSERVER, its grandparent.
    List<ACLSubject> subjects = this.getSubjects(true, true);
    return subjects.contains(subject);
  }

  /**
   * Gibt alle Actions des aktuellen Objects zurück.
   */
  @NotNull
  public List<ACLSubject> getSubjects(boolean includeChildren, boolean includeHidden) {
    List<ACLSubject> subjects = new ArrayList<ACLSubject>();
    List<ACLSubject> allSubjects = ACLSubject.nonDeprecatedValues();
    for (ACLSubject subject : allSubjects){
      // The hidden filter is applied before ownership is checked and is passed down the recursion
      // unchanged.
      if((!includeHidden && subject.isHidden())){
        continue;
      }
      if (subject.object.equals(this)) {
        subjects.add(subject);
      }
    }
    // Child subjects follow the type's own subjects in declaration order, depth first. For
    // INPUTSERVER that gives its own subjects, then B2OUTPUT's, then TEMPLATE's and DESIGN's, then
    // COMPANY's.
    if (includeChildren) {
      subjects.addAll(this.getChildSubjects(true, includeHidden));
    }
    return subjects;
  }

  @NotNull
  public List<ACLObjectType> getChildTypes(boolean isFirst) {
    List<ACLObjectType> objects = new ArrayList<>();
    for (ACLObjectType objectType : ACLObjectType.nonDeprecatedValues()){
      if (objectType.getParent() != null && objectType.parent.equals(this)) {
        objects.addAll(objectType.getChildTypes(false));
      }
    }
    if (!isFirst) {
      objects.add(this);
    }
    return objects;
  }

  public static List<ACLObjectType> nonDeprecatedValues(){
    return Arrays.stream(values()).filter(value -> {
      try {
        // Each enum constant is a public static field of the same name, so its @Deprecated
        // annotation is visible here, and a failed lookup excludes the constant. The list is
        // rebuilt on every call.
        Field f = ACLObjectType.class.getField(value.name());
        return !f.isAnnotationPresent(Deprecated.class);
      } catch (NoSuchFieldException | SecurityException x){
        return false;
      }
    }).collect(Collectors.toList());
  }
}
