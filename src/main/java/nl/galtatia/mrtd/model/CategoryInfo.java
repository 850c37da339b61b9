/*
 * Holds one driving category with its issue and expiry dates, each kept in three forms: the raw
 * string, a Date and an interpreted string. All fields are set once in the constructor and only
 * read afterwards. equals, hashCode and toString look only at the category and the two raw date
 * strings, so instances that differ only in their Date or interpreted forms compare equal.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Date;

public class CategoryInfo implements Serializable {

  private static final long serialVersionUID = 1902723249617253003L;

  private String drivingCategory;
  private String dateOfIssuance;
  /**
   * The constructor stores the Date and interpreted forms as given, without checking them against
   * the raw strings.
   */
  private Date fullDateOfIssuance;
  private String interpretedDateOfIssuance;
  private String dateOfExpiry;
  private Date fullDateOfExpiry;
  private String interpretedDateOfExpiry;

  public CategoryInfo(String drivingCategory, String dateOfIssuance,
      Date fullDateOfIssuance, String interpretedDateOfIssuance, String dateOfExpiry,
      Date fullDateOfExpiry, String interpretedDateOfExpiry) {
    super();
    this.drivingCategory = drivingCategory;
    this.dateOfIssuance = dateOfIssuance;
    this.fullDateOfIssuance = fullDateOfIssuance;
    this.interpretedDateOfIssuance = interpretedDateOfIssuance;
    this.dateOfExpiry = dateOfExpiry;
    this.fullDateOfExpiry = fullDateOfExpiry;
    this.interpretedDateOfExpiry = interpretedDateOfExpiry;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (CategoryInfo.class != obj.getClass()) {
      return false;
    }
    final CategoryInfo other = (CategoryInfo) obj;
    if (dateOfExpiry == null) {
      if (other.dateOfExpiry != null) {
        return false;
      }
    } else if (!dateOfExpiry.equals(other.dateOfExpiry)) {
      return false;
    }
    if (dateOfIssuance == null) {
      if (other.dateOfIssuance != null) {
        return false;
      }
    } else if (!dateOfIssuance.equals(other.dateOfIssuance)) {
      return false;
    }
    if (drivingCategory == null) {
      if (other.drivingCategory != null) {
        return false;
      }
    } else if (!drivingCategory.equals(other.drivingCategory)) {
      return false;
    }
    return true;
  }

  public String getDateOfExpiry() {
    return dateOfExpiry;
  }

  public String getDateOfIssuance() {
    return dateOfIssuance;
  }

  public String getDrivingCategory() {
    return drivingCategory;
  }

  public Date getFullDateOfExpiry() {
    return fullDateOfExpiry;
  }

  public Date getFullDateOfIssuance() {
    return fullDateOfIssuance;
  }

  public String getInterpretedDateOfExpiry() {
    return interpretedDateOfExpiry;
  }

  public String getInterpretedDateOfIssuance() {
    return interpretedDateOfIssuance;
  }

  /**
   * Hashes the same three strings that equals compares, so equal instances keep equal hashes.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (dateOfExpiry == null ? 0 : dateOfExpiry.hashCode());
    result = prime * result + (dateOfIssuance == null ? 0 : dateOfIssuance.hashCode());
    result = prime * result + (drivingCategory == null ? 0 : drivingCategory.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Leaves out null fields, but the separator follows category and issuance even when nothing
    // comes after it: a category "B" with both dates null prints "CategoryInfo [drivingCategory=B,
    // ]".
    final StringBuilder builder = new StringBuilder();
    builder.append("CategoryInfo [");
    if (drivingCategory != null) {
      builder.append("drivingCategory=");
      builder.append(drivingCategory);
      builder.append(", ");
    }
    if (dateOfIssuance != null) {
      builder.append("dateOfIssuance=");
      builder.append(dateOfIssuance);
      builder.append(", ");
    }
    if (dateOfExpiry != null) {
      builder.append("dateOfExpiry=");
      builder.append(dateOfExpiry);
    }
    builder.append("]");
    return builder.toString();
  }

}
