/*
 * Method visitor that, before every void RETURN, pushes local slots 0 and 1 and calls
 * FabricScreenHook.renderScreenItemIcons statically. It forwards all other instructions
 * unchanged and stores the agent it was given.
 */
package uz.inemo.core;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class ScreenItemIconsVisitor extends MethodVisitor {
    final InemoAgent outer;

    ScreenItemIconsVisitor(final InemoAgent outer, int api, MethodVisitor methodVisitor) {
        super(api, methodVisitor);
        this.outer = outer;
    }

    @Override
    public void visitInsn(int opcode) {
        if (opcode == Opcodes.RETURN) {
            super.visitVarInsn(Opcodes.ALOAD, 0);
            super.visitVarInsn(Opcodes.ALOAD, 1);
            super.visitMethodInsn(Opcodes.INVOKESTATIC, "uz/inemo/core/ui/FabricScreenHook", "renderScreenItemIcons", "(Ljava/lang/Object;Ljava/lang/Object;)V", false);
        }
        super.visitInsn(opcode);
    }
}
