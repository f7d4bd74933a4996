package in.gov.obmenia.harvestertoprotaldbmigration;

/**
 * Enum to store Connection type (source or destination)
 */
enum ConnectionType {

    /**
     * The byte code is what DBConnectionFactory compares to choose a connection.
     */
    srcType((byte) 0),
    destTpe((byte) 1);

    private final byte connectionType;

    ConnectionType(byte connectionType) {
        this.connectionType = connectionType;
    }

    public byte getConnectionType() {
        return connectionType;
    }
}
