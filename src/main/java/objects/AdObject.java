/*
 * Plain mutable holder for one ad. AdRepository fills every field except adType from the stored
 * JSON and the stored country. AdActivity sets adType just before the click is reported, and
 * ClickEventTracker and EventAlarmScheduler read the fields back through the getters.
 */
package objects;

/**
 * One house ad, as the ad server describes it, with the country it was loaded for and the ad
 * type ("0" interstitial, "1" list, "2" custom, "3" banner) under which it was clicked.
 */
public class AdObject {

    /**
     * The only field AdRepository requires; it names both the store page and the package checked
     * for installation.
     */
    private String packageName;
    private String name;
    private String description;
    private String developerId;
    private String platform;
    private String country;
    /**
     * Null on ads that have not been clicked, since AdRepository never sets it.
     */
    private String adType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }
}
