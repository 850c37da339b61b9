/*
 * Holds three descriptive strings (version, customer name, package name) on top of the timestamp
 * state inherited from Timestamped, which receives App.class at construction. equals and hashCode
 * first defer to the superclass and then fold in the three strings, so two instances match only
 * when the inherited state and every string, nulls included, match.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

import nl.galtatia.logging.data.Timestamped;

public class App extends Timestamped<App> implements Serializable {

  private static final long serialVersionUID = 1L;

  private String appVersion;
  private String customerName;
  private String packageName;

  public App() {
    super(App.class);
  }

  /**
   * Sets the timestamp after the no-argument constructor has handed App.class to the superclass,
   * boxing the primitive into a Long.
   */
  public App(long timestamp) {
    this();
    setTimestamp(Long.valueOf(timestamp));
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // No null check comes before the getClass call below, so this relies on the superclass equals
    // returning false for null.
    if (!super.equals(obj)) {
      return false;
    }
    if (App.class != obj.getClass()) {
      return false;
    }
    final App other = (App) obj;
    if (appVersion == null) {
      if (other.appVersion != null) {
        return false;
      }
    } else if (!appVersion.equals(other.appVersion)) {
      return false;
    }
    if (customerName == null) {
      if (other.customerName != null) {
        return false;
      }
    } else if (!customerName.equals(other.customerName)) {
      return false;
    }
    if (packageName == null) {
      if (other.packageName != null) {
        return false;
      }
    } else if (!packageName.equals(other.packageName)) {
      return false;
    }
    return true;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getCustomerName() {
    return customerName;
  }

  public String getPackageName() {
    return packageName;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Seeds the hash with the superclass value, matching equals, which also defers to the
    // superclass, so equal instances produce equal hashes.
    int result = super.hashCode();
    result = prime * result + (appVersion == null ? 0 : appVersion.hashCode());
    result = prime * result + (customerName == null ? 0 : customerName.hashCode());
    result = prime * result + (packageName == null ? 0 : packageName.hashCode());
    return result;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public String toString() {
    return "App [appVersion=" + appVersion + ", customerName=" + customerName + ", packageName="
        + packageName + "]";
  }

}
