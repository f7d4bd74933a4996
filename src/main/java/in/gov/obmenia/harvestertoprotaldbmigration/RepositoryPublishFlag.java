package in.gov.obmenia.harvestertoprotaldbmigration;

/**
 * Enum to store repository publish flag.
 */
enum RepositoryPublishFlag {

    /**
     * Stored in har_repo.publish_flag; only newOrUpdate repositories are selected for migration. A
     * copied record gets Published in har_record.publish_flag.
     */
    newOrUpdate((byte) 0),
    Published((byte) 1),
    Error((byte) 2);

    private final byte publishFlag;

    RepositoryPublishFlag(byte publishFlag) {
        this.publishFlag = publishFlag;
    }

    public byte getPublishFlag() {
        return publishFlag;
    }
}
