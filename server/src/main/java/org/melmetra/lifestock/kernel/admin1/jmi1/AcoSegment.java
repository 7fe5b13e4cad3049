package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The class AcoSegment of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface AcoSegment
    extends org.melmetra.lifestock.kernel.admin1.cci2.AcoSegment,
        org.openmdx.base.jmi1.Segment {

    <T extends org.melmetra.kernel.admin1.jmi1.ComponentConfiguration> java.util.List<T> getConfiguration(org.melmetra.kernel.admin1.cci2.ComponentConfigurationQuery query);

    org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegmentUserInfoResult userInfo(org.melmetra.lifestock.kernel.base.jmi1.NoArg params);

}
