/*
 * Static factories that pack arguments into openMDX structures through Structures.create, one
 * named member per argument, for the owning-group, owning-user, permission-check and
 * number-assignment operations of melmeTra objects. Callers such as SecureObject build a structure
 * here and hand it straight to the matching operation on the target object, and nothing is kept
 * between calls.
 */
package net.welvobex.model.base.cci;

import java.util.List;

import net.welvobex.base.codes.ModifyOwningGroupMode;

import org.melmetra.kernel.base.jmi1.CheckPermissionsParams;
import org.melmetra.kernel.base.jmi1.ModifyOwningGroupParams;
import org.melmetra.kernel.base.jmi1.ModifyOwningGroupsParams;
import org.melmetra.kernel.base.jmi1.SetOwningUserParams;
import org.melmetra.lifestock.kernel.base.jmi1.NumberedAssignNumberParams;
import org.melmetra.security.realm1.jmi1.PrincipalGroup;
import org.melmetra.security.realm1.jmi1.User;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

/**
 * Builds the parameter structures for melmeTra security and numbering operations. The mode is
 * passed as its code.
 */
public final class BP {

    /**
     * Produces a structure identical to the one addOwningGroup builds, so only the operation it is
     * passed to makes it a removal. A null mode throws NullPointerException when its code is read.
     */
    public static ModifyOwningGroupParams removeOwningGroup(final PrincipalGroup group, final ModifyOwningGroupMode mode){
        return Structures.create(ModifyOwningGroupParams.class,
                Datatypes.member(ModifyOwningGroupParams.Member.group, group),
                Datatypes.member(ModifyOwningGroupParams.Member.mode, mode.code()));
    }

    /**
     * The whole list goes into the member named group, so the target receives one structure
     * holding every group rather than one structure per group.
     */
    public static ModifyOwningGroupsParams replaceOwningGroup(final List<PrincipalGroup> owningGroups, final ModifyOwningGroupMode mode){
        return Structures.create(ModifyOwningGroupsParams.class,
                Datatypes.member(ModifyOwningGroupsParams.Member.group, owningGroups),
                Datatypes.member(ModifyOwningGroupsParams.Member.mode, mode.code()));
    }

    public static ModifyOwningGroupParams addOwningGroup(final PrincipalGroup group, final ModifyOwningGroupMode mode){
        return Structures.create(ModifyOwningGroupParams.class,
                Datatypes.member(ModifyOwningGroupParams.Member.group, group),
                Datatypes.member(ModifyOwningGroupParams.Member.mode, mode.code()));
    }

    /**
     * Only the number type is carried, because no mode applies to numbering.
     */
    public static NumberedAssignNumberParams assignNumber(final short type){
        return Structures.create(NumberedAssignNumberParams.class,
                Datatypes.member(NumberedAssignNumberParams.Member.type, type));
    }

    public static SetOwningUserParams setOwningUser(final User user, final ModifyOwningGroupMode mode){
        return Structures.create(SetOwningUserParams.class,
                Datatypes.member(SetOwningUserParams.Member.user, user),
                Datatypes.member(SetOwningUserParams.Member.mode, mode.code()));
    }

    /**
     * Carries only the principal name, with no mode.
     */
    public static CheckPermissionsParams checkPermissions(final String principalName){
        return Structures.create(CheckPermissionsParams.class,
                Datatypes.member(CheckPermissionsParams.Member.principalName, principalName));
    }
}
